package co.edu.udea.wsClient.dto;

import co.edu.udea.exception.OrgSistemasSecurityException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;
import net.sf.json.util.PropertySetStrategy;

import org.apache.log4j.Logger;

/**
 * A parsed service response: the attribute list from "attributes" and one value holder per entry
 * of "object".
 */
public class OrgSistemasWSRequest {

	/** Nombre de los atributos */
	private OrgSistemasWSAttribute[] attributesName;

	/** Valores leidos en el JSON */
	private List<OrgSistemasWSRequestObject> values = new ArrayList<OrgSistemasWSRequestObject>();

	public OrgSistemasWSAttribute[] getAttributesName() {
		return attributesName;
	}

	public void setAttributesName(OrgSistemasWSAttribute[] attributesName) {
		this.attributesName = attributesName;
	}

	public List<OrgSistemasWSRequestObject> getValues() {
		return values;
	}

	public void setValues(List<OrgSistemasWSRequestObject> values) {
		this.values = values;
	}

	public OrgSistemasWSRequest(OrgSistemasWSAttribute[] attributesName,
			List<OrgSistemasWSRequestObject> values) {
		this.attributesName = attributesName;
		this.values = values;
	}

	/**
	 * Parsea el request de un web service estandar de servicios
	 * utilizando el
	 * JSON generado en la respusta del web service
	 *
	 * @param respuesta
	 *            JSON con la respuesta del web service
	 */
	@SuppressWarnings("unchecked")
	public  static OrgSistemasWSRequest parse(String respuesta) throws OrgSistemasSecurityException {


		List<OrgSistemasWSRequestObject> request = new ArrayList<OrgSistemasWSRequestObject>();

		Logger log = Logger.getLogger(OrgSistemasWSRequest.class);

		OrgSistemasWSAttribute[] atributos;

		try {

			//Crear el objeto JSON
			JSONObject joRequest = JSONObject.fromObject(respuesta);

			//Se convierte en arreglo para obtener la lista de tipos de atributos y sus nombres
			JSONArray jaAtributes = JSONArray.fromObject(joRequest.get("attributes"));
			// A missing "object" key has to be accepted by JSONArray.fromObject, otherwise the
			// catch below reports the response as invalid.
			JSONArray jaValues = JSONArray.fromObject(joRequest.get("object"));

			if (jaAtributes.size() > 0) {
				atributos = new OrgSistemasWSAttribute[jaAtributes.size()];
			} else {
				// With no attributes, a single-slot array is kept so the default attribute below
				// has a place to go.
				atributos = new OrgSistemasWSAttribute[1];
			}

			//Obtener los tipos de atributos y sus nombres
			for (int i = 0; i < jaAtributes.size(); i++) {

				JSONObject jo = jaAtributes.getJSONObject(i);
				atributos[i] = (OrgSistemasWSAttribute) JSONObject.toBean(jo, OrgSistemasWSAttribute.class);
			}

			//En caso de recibir un valor sin atributos
			//Asignarle un atributo por defecto para leerlo directamente
			if (jaAtributes.size() == 0) {
				atributos[0] = new OrgSistemasWSAttribute();
				atributos[0].setAttributeName("valor");
				// The type name is "java.util.String", not java.lang.String, and the branch
				// further down compares against that same text; both have to change together.
				atributos[0].setAttributeType("java.util.String");
			}

			//Obtener los valores de la lista object de la respuesta
			for (int i = 0; i < jaValues.size(); i++) {

				// Sin atributos el valor puede ser texto o número, que se lee directamente
				JSONObject jsObject = (jaAtributes.size() > 0 ? jaValues.getJSONObject(i) : null);
				OrgSistemasWSRequestObject rObject = new OrgSistemasWSRequestObject();

				//Si es un web service que no devuelve atributos se lee directamente
				//el valor devuelto por el web service.
				if (jaAtributes.size() > 0) {
					//Poner los valores de acuerdo a su tipo
					for (int j = 0; j < atributos.length; j++) {
						// A field missing from an entry makes get return null, so toString throws
						// and the whole response is rejected.
						if (atributos[j].getAttributeType().equals("java.lang.Integer")) {
							rObject.set(atributos[j].getAttributeName(), new Integer(jsObject.get(atributos[j].getAttributeName()).toString()));
						} else if (atributos[j].getAttributeType().equals("java.lang.Long")) {
							rObject.set(atributos[j].getAttributeName(), new Long(jsObject.get(atributos[j].getAttributeName()).toString()));
						} else if (atributos[j].getAttributeType().equals("java.lang.Double")) {
							rObject.set(atributos[j].getAttributeName(), new Double(jsObject.get(atributos[j].getAttributeName()).toString()));
						} else if (atributos[j].getAttributeType().equals("java.util.Date")) {
							// Dates are built with the deprecated Date(String) constructor, so
							// only text formats that it accepts will parse.
							rObject.set(atributos[j].getAttributeName(), new Date(jsObject.get(atributos[j].getAttributeName()).toString()));
						} else if (atributos[j].getAttributeType().equals("java.util.String")) {
							rObject.set(atributos[j].getAttributeName(), jsObject.get(atributos[j].getAttributeName()).toString());
						} else {
							// Unknown type names keep the raw JSON value without conversion.
							rObject.set(atributos[j].getAttributeName(), jsObject.get(atributos[j].getAttributeName()));
						}
					}

				} else {
					// Without attributes, the whole entry is stored as text under "valor".
					rObject.set(atributos[0].getAttributeName(), jaValues.get(i).toString());
				}

				//Adicionar objetos al request de tipo OrgSistemasWSRequestObject
				request.add(rObject);
			}

		} catch (JSONException e) {

			log.error("La respuesta no es una respuesta válida de un servicio web de la Organización Ejemplo: " + respuesta, e);
			throw new OrgSistemasSecurityException("La respuesta no es una respuesta válida de un servicio web de la Organización Ejemplo");
		} catch (Exception e) {
			log.error("La respuesta no es una respuesta válida de un servicio web de la Organización Ejemplo: " + respuesta, e);
			throw new OrgSistemasSecurityException("La respuesta no es una respuesta válida de un servicio web de la Organización Ejemplo");
		}

		return new OrgSistemasWSRequest(atributos, request);

	}

	/**
	 * Parsea el request de un web service estandar de servicios
	 * utilizando el
	 * JSON generado en la respusta del web service
	 *
	 * @param respuesta
	 *            JSON con la respuesta del web service
	 */
	@SuppressWarnings("unchecked")
	public  static <T>List<T> parse(String respuesta, Class<T> clase) throws OrgSistemasSecurityException {

		List<T> lista = new ArrayList<T>();
		Logger log = Logger.getLogger(OrgSistemasWSRequest.class);
		try {

			//Crear el objeto JSON
			JSONObject joRequest = JSONObject.fromObject(respuesta, getConfig());

			// A missing "object" key gives an empty list instead of an error.
			if (joRequest.get("object") != null) {

				//Obtener los valores de la lista object de la respuesta
				JSONArray jaValues = JSONArray.fromObject(joRequest.get("object"), getConfig());
				for (int i = 0; i < jaValues.size(); i++) {

					JSONObject jsObject = jaValues.getJSONObject(i);
					T t = parseToBean(jsObject, clase);
					if (t!= null) {
						lista.add(t);
					}
				}
			}

			return lista;

		} catch (JSONException e) {

			log.error("La respuesta no es una respuesta válida de un servicio web de la Organización Ejemplo: " + respuesta, e);
			throw new OrgSistemasSecurityException("La respuesta no es una respuesta válida de un servicio web de la Organización Ejemplo");
		} catch (Exception e) {
			log.error("La respuesta no es una respuesta válida de un servicio web de la Organización Ejemplo: " + respuesta, e);
			throw new OrgSistemasSecurityException("La respuesta no es una respuesta válida de un servicio web de la Organización Ejemplo");
		}


	}

	/**
	 * Devuelve un dato String
	 */
	public  static String parseString(String respuesta) throws OrgSistemasSecurityException {

		Logger log = Logger.getLogger(OrgSistemasWSRequest.class);
		try {

			return parseData(respuesta);

		} catch (Exception e) {
			// Any failure, including a null object or a non-String value, gives "" and is logged
			// only at debug level.
			log.debug("No es del tipo de dato esperado");
			return "";
		}


	}

	/**
	 * Devuelve un dato Integer
	 */
	public  static Integer parseInteger(String respuesta) throws OrgSistemasSecurityException {

		Logger log = Logger.getLogger(OrgSistemasWSRequest.class);
		try {

			return parseData(respuesta);

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// -1 is used to mark failure, so it cannot be told apart from a real value of -1.
			return -1;
		}


	}

	/**
	 * Devuelve un dato Long
	 */
	public  static Long parseLong(String respuesta) throws OrgSistemasSecurityException {

		Logger log = Logger.getLogger(OrgSistemasWSRequest.class);
		try {

			// json-lib lee los números pequeños como Integer
			Number valor = parseData(respuesta);
			return (valor == null ? null : valor.longValue());

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			// -1L is used to mark failure, in the same way as parseInteger.
			return -1L;
		}


	}

	public  static String parseBoolean(String respuesta) throws OrgSistemasSecurityException {

		// json-lib lee true y false como Boolean
		Object valor = parseData(respuesta);
		return (valor == null ? null : valor.toString());


	}


	/**
	 * Parsea el request de un web service estandar de servicios
	 * utilizando el
	 * JSON generado en la respusta del web service
	 *
	 * @param respuesta
	 *            JSON con la respuesta del web service
	 */
	@SuppressWarnings("unchecked")
	public  static <T>T parseData(String respuesta) throws OrgSistemasSecurityException {

		Logger log = Logger.getLogger(OrgSistemasWSRequest.class);
		T retorno = null;

		try {

			//Crear el objeto JSON
			JSONObject joRequest = JSONObject.fromObject(respuesta);

			Object obj = joRequest.get("object");

			// A JSON null becomes Java null instead of a JSONNull instance.
			if (obj instanceof JSONNull) {
				return null;
			}

			// The cast is unchecked; a type mismatch shows up only at the caller's assignment,
			// which is why the typed wrappers catch every Exception.
			retorno = (T) joRequest.get("object");

			return retorno;

		} catch (JSONException e) {

			log.error("La respuesta no es una respuesta válida de un servicio web de la Organización Ejemplo: " + respuesta, e);
			throw new OrgSistemasSecurityException("La respuesta no es una respuesta válida de un servicio web de la Organización Ejemplo");
		} catch (Exception e) {
			log.error("La respuesta no es una respuesta válida de un servicio web de la Organización Ejemplo: " + respuesta, e);
			throw new OrgSistemasSecurityException("La respuesta no es una respuesta válida de un servicio web de la Organización Ejemplo");
		}


	}

	/**
	 * Crea cada bean a partir del objeto JSON generado en el servicio web
	 * @param jsObject Objeto JSON con la información
	 * @param clase Tipo de objeto a poblar
	 * @return Bean poblado, o null si el objeto JSON es nulo
	 * @throws JSONException
	 * @throws NoSuchMethodException
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 */
	@SuppressWarnings({ "unchecked", "all" })
	private static <T> T parseToBean(JSONObject jsObject, Class<T> clase) throws JSONException, NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException {

		String clave = "";
		String metodoGet = "";
		String metodoSet = "";
		Logger log = Logger.getLogger(OrgSistemasWSRequest.class);

		//Se cargan los valores en el nuevo objeto
		if (jsObject != null && !jsObject.toString().equals("null")) {
			//Se busca los campos del bean y se cargan segun el tipo.

			// Debido al problema con el tipo Date
			JsonConfig cfg = new JsonConfig();
			cfg.setPropertySetStrategy(new PropertyStrategyWrapper(PropertySetStrategy.DEFAULT));
			cfg.setRootClass(clase);
			cfg.registerJsonValueProcessor(Date.class, new JsonValueProcessor(){
				@Override
				public Object processArrayValue(Object value,
						JsonConfig jsonConfig) {
					Date[] dates = (Date[]) value;
					Long[] result = new Long[dates.length];
					for (int index = 0; index < dates.length; index++) {
						result[index] = dates[index].getTime();
					}
					return result;
				}

				@Override
				public Object processObjectValue(String key, Object value,
						JsonConfig jsonConfig) {
					Date date = (Date) value;
					if (date != null) {
						return date.getTime();
					}
					return null;
				}
			});

			// toBean fills simple fields only; lists and dates are set again by reflection in the
			// loop below.
			T t = (T) JSONObject.toBean(jsObject, cfg);

			int pos = 0;
			//Recorre los campos para cargar las listas internas y los campos de tipo Date
				for (Object ob: jsObject.names()) {
					try {

						clave = (String) ob;

						// Accessors are found by capitalizing the first letter of the JSON key.
						// Example: "fechaInicio" becomes getFechaInicio. A key with no getter ends
						// in NoSuchMethodException and is skipped.
						metodoGet = "get" + clave.substring(0, 1).toUpperCase() + clave.substring(1);
						metodoSet = "set" + clave.substring(0, 1).toUpperCase() + clave.substring(1);


						//Java.util.List
						Method mGet = clase.getMethod(metodoGet);

						if (mGet.getReturnType().getName().equals(List.class.getName())) {
							Method mSet = clase.getMethod(metodoSet, List.class);
							Type tipo = mGet.getGenericReturnType();
							ParameterizedType tipoParametrizado = (ParameterizedType) tipo;
							Type[] tiposArgumento = tipoParametrizado.getActualTypeArguments();
							// The element type is taken from the getter's generic return type, so
							// a raw List getter fails the ParameterizedType cast.
							Class tipoReal = (Class) tiposArgumento[0];
							JSONArray jaArrayInterno = JSONArray.fromObject(jsObject.get(clave), getConfig());
							List listaFinal = new ArrayList<Object>();
							for (int j = 0; j < jaArrayInterno.size(); j++) {
								//Crear el objeto de tipo tipoReal
								Object tr = tipoReal.newInstance();
								// Nested entries that are null become null list elements; they are
								// not dropped.
								tr = parseToBean(jaArrayInterno.getJSONObject(j), tipoReal);
								listaFinal.add(tr);
							}
							mSet.invoke(t, listaFinal);

						//Java.util.Date
						} else if (mGet.getReturnType().getName().equals(Date.class.getName())) {
							int j = 0;
							// The value is found by position, assuming that values() follows the
							// same order as names().
							for (Object valor : jsObject.values()) {
								if (pos == j) {
									if (valor == null || valor instanceof JSONNull) {
										//Dejar null el registro
									} else {
										try {
											// Epoch milliseconds are expected first; if the cast
											// fails, the fallback below is tried.
											long l = (Long) valor;
											Date f = new Date(l);
											Method mSet = clase.getMethod(metodoSet, Date.class);
											mSet.invoke(t, f);
										} catch (Exception e) {

											try {

												// Se lee el valor como texto con Date(String); si
												// tambien falla, el campo queda como lo dejo toBean.
												Date f = new Date(valor.toString());
												Method mSet = clase.getMethod(metodoSet, Date.class);
												mSet.invoke(t, f);
											} catch (Exception e2) {
											}
										}
									}
									break;
								}
								j ++;
							}


						}

					} catch (NoSuchMethodException e) {
						log.debug("Metodo no encontrado: " + e.getMessage());
					}
					// pos has to advance for every key, including skipped ones, to stay matched
					// with the values() index.
					pos ++;
				}

			return t;

		} else {

			return null;

		}


	}

	private static JsonConfig getConfig() {
		JsonConfig config = new JsonConfig();
		// Dates are written out as epoch milliseconds, and arrays of dates as Long arrays.
		config.registerJsonValueProcessor(Date.class, new JsonValueProcessor(){
			@Override
			public Object processArrayValue(Object value,
					JsonConfig jsonConfig) {
				Date[] dates = (Date[]) value;
				Long[] result = new Long[dates.length];
				for (int index = 0; index < dates.length; index++) {
					result[index] = dates[index].getTime();
				}
				return result;
			}

			@Override
			public Object processObjectValue(String key, Object value,
					JsonConfig jsonConfig) {
				Date date = (Date) value;
				if (date != null) {
					return date.getTime();
				}
				return null;
			}
		});
		return config;
	}

}
