package ming.android.app;

public class DatosMatricula {

	private String prov = "";
	private String letra = "";
	private String numero = "";
	private String numLet = "";
	private String error = "";
	boolean provVieja = false;
	boolean provNueva = false;


	private char[] spell;

	public DatosMatricula(String mat) {


		spell = mat.toCharArray();

 		// The branch tests below depend on formatVal() running first: it sets provVieja, which the
 		// && then reads.
 		boolean pasaGuion = false;
 		// Stays 0 when there is only one hyphen, as in 0000-BBB, so numero then takes the leading
 		// digits.
 		int posGuion = 0;    //pos del guion delantero
 		//analizamos los datos y extraemos matr


 		if (formatVal() && !provVieja){   //SI el formato es VALIDO y ES NUEVO....
			// Scans right to left. The first hyphen met ends the letters, and a second one marks
			// the province prefix. For 0000-BBB only the first occurs, so letra is BBB and prov
			// stays empty.
			for (int i=spell.length-1;i>=0;i--){
 				if (spell[i]=='-' && pasaGuion == false){

 					pasaGuion = true;
 					letra += mat.substring(i+1,spell.length);

 				}else if(spell[i]=='-' && pasaGuion==true) {
 					idProv(mat.substring(0, i));
 					posGuion = i+1;
 				}
 			}
 		//Completa con un 0 a la izquierda si SOLO hay una letra.
 		letra = letra.length()>=2 ? letra : "0"+ letra;
 		// Takes the four digits after the front hyphen. For AA-0000-AA, posGuion is 3 and numero
 		// is 0000.
 		numero = mat.substring(posGuion,posGuion+4);
 		numLet = letra + numero;

 		}else if(formatVal() && provVieja){   //SI el formato es VALIDO y ES ANTIGUA....
			for (int i=spell.length-1;i>=0;i--){
 				if (spell[i]=='-') {
 					idProv(mat.substring(0, i));
 					posGuion = i+1;
 				}
 			}
 		numLet = mat.substring(posGuion,spell.length);
 		// The old format allows at most six digits, so parseInt fits in an int.
 		if (Integer.parseInt(numLet)== 0) setError("Esta matrícula no existe");
 		}else{  //al FORMATO NO ES VALIDO...
 			this.setError("FORMATO NO VÁLIDO.\n\nLos formatos válidos son:"
 		+ "\nAA-000000\nAA-0000-AA\n0000-BBB");
 		}
 	}



	/**
	 * Maps old province codes to current ones. Any other code is kept as given.
	 */
	private void idProv (String sen){
 		if (sen.equals("ALB")) prov = "AB";  //ALBACETE
 		else if (sen.equals("PM")) prov = "IB";  //BALEARES
 		else if (sen.equals("CAC")) prov = "CC";  //CÁCERES
 		else if (sen.equals("CAS")) prov = "CS";  //Castellón
 		else if (sen.equals("GE")) prov = "GI";  //GIRONA
 		else if (sen.equals("PA")) prov = "NA";  //NAVARRA
 		else if (sen.equals("OR")) prov = "OU";  //OURENSE
 		else if (sen.equals("SEG")) prov = "SG";  //SEGOVIA
 		else if (sen.equals("TER")) prov = "TE";  //TERUEL
 		else
 			prov = sen;         //las q SON IGUALES
	}



 	//Analiza si el formato INTRODUCIDO ES VÁLIDO
 	//comprueba si es PROV VIEJA O NUEVA  TAMBIÉN
 	public boolean formatVal(){
 		String sen = "";
 		// Reduces the plate to a pattern: a digit becomes 0, a letter 1, and anything else,
 		// hyphen included, is kept as it is. M-1234-AB gives 1-0000-11; M-1234. gives 1-0000.,
 		// which is no format.
 		for (int i =0;i<spell.length;i++){
 			if (spell[i]=='-') sen+="-";
 			else if(Character.isDigit(spell[i])) sen+="0";
 			else if(Character.isLetter(spell[i])) sen+="1";
 			else sen+=spell[i];
 		}

 		//PARA VER SI ES UN PROVISIONAL ANTIGUO
 		provVieja =	(sen.equals("1-0") 	 || sen.equals("11-0") 	|| sen.equals("111-0") ||
				 	 sen.equals("1-00")  || sen.equals("11-00") || sen.equals("111-00") ||
		 			 sen.equals("1-000") || sen.equals("11-000")|| sen.equals("111-000")||
 					 sen.equals("1-0000") || sen.equals("11-0000")
 					 || sen.equals("111-0000") || sen.equals("1-00000") || sen.equals("11-00000")
 					 || sen.equals("111-00000") || sen.equals("1-000000") || sen.equals("11-000000") || sen.equals("111-000000"));

 		//PARA VER SI ES UN PROVISIONAL NUEVO
 		provNueva  = (sen.equals("1-0000-1") || sen.equals("1-0000-11")  || sen.equals("11-0000-1") ||
				 	 sen.equals("11-0000-11")|| sen.equals("111-0000-1") || sen.equals("111-0000-11"));


 		//COMPRUEBA SI EL FORMATO ES VÁLIDO
 		return (sen.equals("0000-111") || provNueva || provVieja);
 	}



 		//Devuelve la prov. de referencia NUEVA
 		public String getProv(){
 			return prov;
 		}



 		public String getNumLet(){
 			return numLet;
 		}



 		public String getError() {
 			return error;
 		}



 		public void setError(String error) {
 			this.error = error;
 		}



 		public boolean isProvVieja() {
 			return provVieja;
 		}



 		public void setProvVieja(boolean provVieja) {
 			this.provVieja = provVieja;
 		}



}
