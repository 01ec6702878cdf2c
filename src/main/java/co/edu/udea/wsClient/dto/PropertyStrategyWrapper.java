package co.edu.udea.wsClient.dto;

import net.sf.json.JSONException;
import net.sf.json.JsonConfig;
import net.sf.json.util.PropertySetStrategy;

/**
 * Estrategia que entrega cada propiedad a la estrategia original y deja pasar
 * las claves del JSON que no existen en el bean
 */
public class PropertyStrategyWrapper extends PropertySetStrategy {

	private PropertySetStrategy original;

	public PropertyStrategyWrapper(PropertySetStrategy original) {
		this.original = original;
	}

	/**
	 * Any JSONException from the original strategy is dropped, whatever its cause; other runtime
	 * exceptions still propagate.
	 */
	@Override
	public void setProperty(Object bean, String clave, Object valor) throws JSONException {
		try {
			original.setProperty(bean, clave, valor);
		} catch (JSONException e) {
			// El bean no tiene la propiedad: se ignora la clave
		}
	}

	/**
	 * Same rule for the variant that receives the JsonConfig.
	 */
	@Override
	public void setProperty(Object bean, String clave, Object valor, JsonConfig jsonConfig) throws JSONException {
		try {
			original.setProperty(bean, clave, valor, jsonConfig);
		} catch (JSONException e) {
			// El bean no tiene la propiedad: se ignora la clave
		}
	}
}
