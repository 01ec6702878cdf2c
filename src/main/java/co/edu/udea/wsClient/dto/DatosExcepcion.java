/*
 * Wraps a caught exception's message together with a flag marking the data as an exception.
 */
package co.edu.udea.wsClient.dto;

public class DatosExcepcion{
	
	private String mensajeExcepcion;
	
	/**
	 * Starts true for every instance and changes only through setExcepcion.
	 */
	private Boolean excepcion = true; 
	
	/**
	 * The message may be null; a null e throws NullPointerException.
	 */
	public DatosExcepcion(Exception e){
		mensajeExcepcion = e.getMessage();
	}

	public String getMensajeExcepcion() {
		return mensajeExcepcion;
	}

	public void setMensajeExcepcion(String mensajeExcepcion) {
		this.mensajeExcepcion = mensajeExcepcion;
	}

	public Boolean getExcepcion() {
		return excepcion;
	}

	public void setExcepcion(Boolean excepcion) {
		this.excepcion = excepcion;
	}
}
