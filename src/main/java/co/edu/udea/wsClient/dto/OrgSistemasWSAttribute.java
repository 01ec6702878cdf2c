package co.edu.udea.wsClient.dto;

/**
 * Nombre y tipo de un atributo de la respuesta de un servicio web, leidos de la
 * lista "attributes"
 */
public class OrgSistemasWSAttribute {

	/** Nombre del atributo */
	private String attributeName;

	/** Nombre de la clase del atributo, por ejemplo java.lang.Integer */
	private String attributeType;

	/**
	 * Getters and setters follow bean naming, so a JSON mapper can fill both fields by the keys of
	 * each entry.
	 */
	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getAttributeType() {
		return attributeType;
	}

	public void setAttributeType(String attributeType) {
		this.attributeType = attributeType;
	}
}
