package co.edu.udea.wsClient.dto;

import java.util.HashMap;

/**
 * Valores de una entrada de la lista "object" de la respuesta de un servicio
 * web, por nombre de atributo
 */
public class OrgSistemasWSRequestObject {

	/** Valores por nombre de atributo */
	private HashMap<String, Object> valores = new HashMap<String, Object>();

	public void set(String atributo, Object valor) {
		valores.put(atributo, valor);
	}

	/**
	 * Gives null both for an attribute never set and for one set to null.
	 */
	public Object get(String atributo) {
		return valores.get(atributo);
	}
}
