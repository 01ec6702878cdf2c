/*
 * Holds an enum of incident kinds whose string value is the same as each constant's name.
 */
package co.edu.udea.registroIncidente;

public class TipoIncidente {
	public enum Tipos{
		TOKEN("TOKEN"),
		REFERENCIA("REFERENCIA"),
		SUPLANTACION("SUPLANTACION"),
		SINPERMISO("SINPERMISO");	
		String tipo;
		
		Tipos(String tipo){
			this.tipo=tipo;
		}
		public String getTipo(){
			return tipo;
		}
	}
}
