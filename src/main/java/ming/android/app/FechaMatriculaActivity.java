/*
 * Estimates when a vehicle plate was registered. The user types it on a grid of on-screen key
 * buttons, and the search button passes the text to getYear, which checks it through
 * DatosMatricula and sends it to provincial or to nueva depending on whether a province was found.
 * Both searches compare the plate with a semicolon-separated table that getDatOfFile loads once
 * from a raw resource into headers and values, and both write their answer or an error into
 * textoSalida. That shared field is read by the dialog, the toast and the share intent, so it must
 * be set before showDialog, showToast or share runs, while compartir marks when it holds a result
 * worth sharing. A vibration length kept in SharedPreferences drives key feedback; the toggle or
 * the menu flips it, and each press is reported as an analytics event.
 */
package ming.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.csvreader.CsvReader;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;

public class FechaMatriculaActivity extends Activity {
		
	private static final String LOG_TAG = "FechMat";
	private static final String MYPREFERENCES = "userData";
	/**
	 * Preference key for the vibration length in milliseconds; a stored 0 means vibration is off.
	 */
	protected static final String VIBRATOR_KEY = "vibratorKey";
	/**
	 * Only dialog id used: onCreateDialog builds a dialog only for this id, and every close path
	 * removes it again.
	 */
	private static final int DIALOGO_ALERTA = 1;
	
//	EasyTracker para el módulo Google Analytics. Capa superior de Google Analytics.
	public static EasyTracker tracker = EasyTracker.getInstance(); 
	
	private ImageView logo;
	private TextView txtMatricula;
	private Button btnBuscarFecha;	
	private ImageView patrocinador;
	private ToggleButton toggle;
	
	/**
	 * Preferences file userData, opened in private mode; it holds only the vibration setting here.
	 */
	SharedPreferences sp;
	Vibrator vib;
	/**
	 * Vibration length passed to every vib.vibrate call: 0 when off, 20 when on, as vibracion sets
	 * it.
	 */
	int temp;
		
	/**
	 * After a search, year holds a column index into headers rather than a calendar year, and mes
	 * holds a row index into values; 0 marks "not found", which is why getYear resets both first.
	 */
	int year = 0;
	int mes = 0;
	/**
	 * Table shape used to size values. Column 0 is the row key; provincial scans columns 1 to 72
	 * for old-style provinces and 73 to 102 for new-style ones, and nueva scans from column
	 * colNuevas-1 to the end.
	 */
	int numReg = 65; 
	int numCol = 119;
	int colProvViejas = 1;
	int colProvNuevas = 73;
	int colNuevas = 103;
	    
	/**
	 * Text shown by the logo and by the third menu item.
	 */
	private String datosFechMat = "Alcance de FechMat:\n\n"+
					"Más de 100.000 descargas\n"+
					"Usuarios en 33 Países\n"+
					"44.000 Usuarios España\n" +
					"2.500 Sesiones Diarias\n" +
					"2.250 Usuarios Diarios\n";
	
	/**
	 * Opened in a browser by the sponsor image.
	 */
	private Uri urlPatrocinador = Uri.parse("http://www.patrocinador.example");	
	
	/**
	 * Shared message buffer: searches, vibracion and the stats actions write it, and the dialog,
	 * the toast and share read it afterwards.
	 */
	String textoSalida = new String("");
	/**
	 * Plate as built by the keypad; the result messages quote it, and onResume copies the visible
	 * field back into it.
	 */
	String matIntroduced = new String("");
	/**
	 * Character copy of matIntroduced, used to fill txtMatricula and to check the keypad length
	 * limits.
	 */
	char[] text = new char[10];
	
	/**
	 * Whether vowel keys are accepted: it turns false once the typed plate begins with a digit and
	 * true again on clear or when delete empties the text.
	 */
	boolean vocal = true;
	
	/**
	 * Filled by getDatOfFile as values[row][column]; any row the file does not reach stays null.
	 */
	String[][] values = new String[numReg][numCol];
	String[] headers = new String[numCol];
	/**
	 * Indexed by the same column as values; provincial fills the slice for the matched province
	 * row and porcentaje reads it back.
	 */
	String[] matComp = new String [numCol]; // variable que guarda cada matrícula para comparar.
	
	/**
	 * Key letters in order with no Q; calculaNumMatriculas weights a letter by its index + 1, and
	 * a character missing here adds nothing.
	 */
	String[] abc = new String []{
			"A","B","C","D","E","F","G","H","I",
			"J","K","L","M","N","O","P","R","S",
			"T","U","V","W","X","Y","Z"};  
	
	/**
	 * Keypad buttons; TeclaAlfaNum finds the pressed one by identity here and acts on its label.
	 */
	ArrayList<Button> botones = new ArrayList<Button>();
	
	/**
	 * Set true by a successful search so share includes textoSalida; share and the OK button clear
	 * it.
	 */
	boolean compartir = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The window feature must be requested before setContentView, which the framework rejects
        // otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

		sp = getSharedPreferences(MYPREFERENCES, MODE_PRIVATE);
		
		// Loads the table once per activity; any later search reads values and headers from this
		// load.
		getDatOfFile();
		
		vib = (Vibrator)getSystemService(VIBRATOR_SERVICE); 
		// Defaults to 0, so vibration starts off until the user turns it on.
		temp = sp.getInt(VIBRATOR_KEY, 0);

        logo = (ImageView) findViewById(R.id.imageView1);
        logo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				vib.vibrate(temp);
				
				EasyTracker.getTracker().sendEvent("ui_action", "image_press", "Datos_FechMat_Logo", null);
				
				textoSalida = datosFechMat;
				
//				Mostramos el diálogo donde aparecerá textoSalida. Este diálogo tiene 2 
//				botones: 1) OK que cierra el diálogo y 2) Compartir que permite compartir
//				los datos de FechMat.
				showDialog(DIALOGO_ALERTA);
			}
		});

		toggle = (ToggleButton)findViewById(R.id.toggleButton1);
		// The toggle starts in the state stored in preferences.
		if(temp != 0){
			toggle.setChecked(true);		
		}
		else {
			toggle.setChecked(false);
		}
		
		toggle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

		    	EasyTracker.getTracker().sendEvent("ui_action", "image_press", "Vibracion", null);

				// A fixed 50 ms pulse confirms the press even when vibration is being turned on
				// from 0.
				vib.vibrate(50);		
				
				vibracion();
				
			}
		});
		
		// Keeps the character copy in step with the (empty) typed plate before any key is pressed.
		text = matIntroduced.toCharArray();

		Typeface font = null;
		// Below API 21 the bundled asset font is used; newer versions use the system sans serif.
		if(Build.VERSION.SDK_INT < 21){
			font = Typeface.createFromAsset(getAssets(), "MESPREG.ttf");
        }
		else {
        	 font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        }

		txtMatricula = (TextView) findViewById(R.id.editText1);
		txtMatricula.setTypeface(font);

		btnBuscarFecha = (Button) findViewById(R.id.button1);
		btnBuscarFecha.setTypeface(font);
		
		// 38 buttons: ten digits, the 25 letters of abc, hyphen, delete and clear; TeclaAlfaNum
		// tells delete and clear apart by their label text.
		botones.add((Button) findViewById(R.id.bot1));
		botones.add((Button) findViewById(R.id.bot2));
		botones.add((Button) findViewById(R.id.bot3));
		botones.add((Button) findViewById(R.id.bot4));
		botones.add((Button) findViewById(R.id.bot5));
		botones.add((Button) findViewById(R.id.bot6));
		botones.add((Button) findViewById(R.id.bot7));
		botones.add((Button) findViewById(R.id.bot8));
		botones.add((Button) findViewById(R.id.bot9));
		botones.add((Button) findViewById(R.id.bot0));
		botones.add((Button) findViewById(R.id.botA));
		botones.add((Button) findViewById(R.id.botB));
		botones.add((Button) findViewById(R.id.botC));
		botones.add((Button) findViewById(R.id.botD));
		botones.add((Button) findViewById(R.id.botE));
		botones.add((Button) findViewById(R.id.botF));
		botones.add((Button) findViewById(R.id.botG));
		botones.add((Button) findViewById(R.id.botH));
		botones.add((Button) findViewById(R.id.botI));
		botones.add((Button) findViewById(R.id.botJ));
		botones.add((Button) findViewById(R.id.botK));
		botones.add((Button) findViewById(R.id.botL));
		botones.add((Button) findViewById(R.id.botM));
		botones.add((Button) findViewById(R.id.botN));
		botones.add((Button) findViewById(R.id.botO));
		botones.add((Button) findViewById(R.id.botP));
		botones.add((Button) findViewById(R.id.botR));
		botones.add((Button) findViewById(R.id.botS));
		botones.add((Button) findViewById(R.id.botT));
		botones.add((Button) findViewById(R.id.botU));
		botones.add((Button) findViewById(R.id.botV));
		botones.add((Button) findViewById(R.id.botW));
		botones.add((Button) findViewById(R.id.botX));
		botones.add((Button) findViewById(R.id.botY));
		botones.add((Button) findViewById(R.id.botZ));
		botones.add((Button) findViewById(R.id.botGuion));
		botones.add((Button) findViewById(R.id.botDel));
		botones.add((Button) findViewById(R.id.botLim));
		
		// Each button gets its own listener instance, and all share the activity's keypad state.
		for (int i = 0; i < botones.size(); i++) {
			botones.get(i).setTypeface(font);
			botones.get(i).setOnClickListener(new TeclaAlfaNum());
		}
        
        btnBuscarFecha.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				vib.vibrate(temp);
				
				EasyTracker.getTracker().sendEvent("ui_action", "button_press", "Busqueda_Matricula", null);
				
				// Plates of up to 11 characters are searched; a longer text only sets the length
				// message, and the dialog shows either one.
				if(txtMatricula.getText().toString().length() <= 11) {
					
					getYear(txtMatricula.getText().toString());
				
				} 
				else if(txtMatricula.getText().toString().length() > 11){
					
					textoSalida = "La matrícula no puede exceder de 11 caracteres";
					
				}

				// showDialog runs after textoSalida is set; because every close removes the
				// dialog, it is built again here with the new text.
				showDialog(DIALOGO_ALERTA);

			}
		});

        patrocinador = (ImageView) findViewById(R.id.imageView2);
        patrocinador.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				vib.vibrate(temp);

		    	EasyTracker.getTracker().sendEvent("ui_action", "image_press", "Patrocinador", null);
				
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, urlPatrocinador);
				startActivity(launchBrowser);
			}
		});
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        	
            case R.id.item1:
        		
            	// Same flip as the toggle button, without its extra 50 ms pulse.
            	EasyTracker.getTracker().sendEvent("ui_action", "menu_items", "Vibracion", null);
				
        		vibracion();
				
            	return true;
            	
            case R.id.item2:
            	
            	EasyTracker.getTracker().sendEvent("ui_action", "menu_items", "Compartir", null);
            	
        		// Shares the last result only while compartir is still true; a dialog closed with
        		// the back key leaves it set.
        		share();
        		
            	return true;
            	
            case R.id.item3:
            	
            	EasyTracker.getTracker().sendEvent("ui_action", "menu_items", "Datos_FechMat", null);

            	textoSalida = datosFechMat;
        		
            	showDialog(DIALOGO_ALERTA);
            	
            	return true;
            	
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    private void vibracion(){
		// Flips between off (0) and 20 ms; setChecked follows temp instead of trusting the
		// toggle's own flip, so the menu path and the toggle path agree.
		if(temp != 0){
			temp = 0;
			toggle.setChecked(false);
			textoSalida = "Vibración Desactivada";
		}
		else{
			temp = 20;
			toggle.setChecked(true);
			textoSalida = "Vibración Activada";
		}
		SharedPreferences.Editor ed = sp.edit();

		ed.putInt(VIBRATOR_KEY, temp);
		// commit writes synchronously, so the setting is stored before the toast appears.
		ed.commit();
		
		showToast();
    }
    
    private void share(){
    	
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "FECHMAT");
		
		// Without a pending result, the generic invitation is sent; otherwise the result is
		// embedded and compartir is cleared so it is shared once.
		if (!compartir) {
			sendIntent.putExtra(Intent.EXTRA_TEXT, "Descárgate gratis FechMat, la app que te da la " +
					"fecha de matriculación de los vehículos españoles: http://goo.gl/OKU89p");
		}
		else {
			compartir = false;
			sendIntent.putExtra(Intent.EXTRA_TEXT, "FechMat, la app que te da la fecha de " +
					"matriculación de los vehículos españoles, dice que:\n\n" + textoSalida 
					+ "\n\n" + "Descárgate ahora FechMat gratis: http://goo.gl/OKU89p");
		}
		
		sendIntent.setType("text/plain");
		startActivity(Intent.createChooser(sendIntent,
				getString(R.string.tituloShare)));
    }
    
    @Override
    public void onStart() {
        super.onStart();
        /** Clase EasyTracker importada de Google Analytics
         *  Activa el envío de eventos en la pantalla actual correspondiente a esta Activity */
        tracker.activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stop the tracker when it is no longer needed.
        tracker.activityStop(this);
    }
    
    @Override
    public void onResume() {
    	
		sp = getSharedPreferences(MYPREFERENCES, MODE_PRIVATE);

		// Only overwrites temp when a value was stored; otherwise the current value stays.
		if (sp.contains(VIBRATOR_KEY))	{
			temp = sp.getInt(VIBRATOR_KEY, 0);
		}

    	super.onResume();

    	// Restarts the keypad buffer from whatever the field shows, so later keys append to the
    	// visible text.
    	matIntroduced = txtMatricula.getText().toString();
    }
    
    @Override
    public void onDestroy() {
    	// This code ensures non-dispatched events are dispatched before
    	// the activity stops.
    	tracker.dispatch();
       
    	super.onDestroy();
    }
    
    /**
     * Shows textoSalida in a custom layout with the app icon, centred vertically, for a short
     * time.
     */
    protected void showToast()  {

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_layout,
						(ViewGroup) findViewById(R.id.toast_layout_root));
		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(R.drawable.icon);

		TextView text = (TextView) layout.findViewById(R.id.textToast);
		text.setText(textoSalida);

		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}
    
    @Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialogo;

		switch (id) {

		case DIALOGO_ALERTA: 
			
			// The framework keeps the dialog built here for this id until removeDialog, so its
			// text is fixed at build time.
			dialogo = txtRespuesta();
			
			break;

		default:
			dialogo = null;
			break;
		}
		return dialogo;
    }
    
    private Dialog txtRespuesta (){
    	
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.dialog_layout,
				(ViewGroup) findViewById(R.id.layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		// The text is read once; changing textoSalida later does not update this dialog.
		text.setText(textoSalida);

		ImageView image = (ImageView) layout.findViewById(R.id.image);
		image.setImageResource(R.drawable.icon);

		Button btnAceptar = (Button) layout.findViewById(R.id.botAceptar);
        
		btnAceptar.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Removing the dialog, not just hiding it, makes the next showDialog rebuild it
				// with fresh text; clearing compartir makes a later menu share send the generic
				// text.
				removeDialog(DIALOGO_ALERTA);
				
				compartir = false;

			}
		});
		
		Button botCompartir = (Button) layout.findViewById(R.id.botCompartir);
		
		botCompartir.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {

		    	EasyTracker.getTracker().sendEvent("ui_action", "button_press", "Compartir", null);
				
				// The dialog is removed before share; compartir is left set so share includes this
				// result.
				removeDialog(DIALOGO_ALERTA);
				
				share();
				
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setView(layout);
		
		// Forces the inverse background on the dialog body.
		builder.setInverseBackgroundForced(true);
		
		// Closed with the back key, the dialog is discarded too, so the next one shows its own text.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {

				removeDialog(DIALOGO_ALERTA);
			}
		});
		
		return builder.create();
    }
    
    public void getYear(String mat) {
    	    	
    	// textoSalida empty and year 0 are the not-found markers that provincial and nueva test,
    	// so both are reset before each search.
    	textoSalida = "";
  
    	this.year = 0;
    	this.mes = 0;
    	
    	DatosMatricula dm = new DatosMatricula(mat);

    	// A non-empty error from DatosMatricula is shown as is; otherwise an empty province routes
    	// to nueva and any other to provincial.
    	if(dm.getError().equals("")){
        
    		if (dm.getProv().equals("")){

    			nueva(dm);

    		} else {
    			
    			provincial(dm);
    			
    		}
    	} else {

    		textoSalida = dm.getError();
    	}
    }
    
    public void getDatOfFile() {
   
   		try {
   			
			InputStream fichMatric = getResources().openRawResource(R.raw.mat_prov_);
		
			// The table is read as UTF-8 with ';' between fields.
			Charset charset = Charset.forName("UTF-8");
			
			char separator = ';';
			
			//Create a new csv csvReader
			CsvReader csvReader = new CsvReader(fichMatric, separator, charset); 
			
			// read the header values
            if (csvReader.readHeaders()) {
            	
            	// The header row replaces the preallocated array, and its length sets how many
            	// columns each record fills.
            	headers = csvReader.getHeaders();
            	
            	int numYears = headers.length;
            	
            	int x = 0;
               	            	
                // Record x goes to values[x]; the file must have at most numReg records and numCol
                // columns, otherwise indexing throws and the catch sets the file error message.
                while (csvReader.readRecord()) {
                	
                 	for(int j = 0; j < numYears; j++) {
                	
                		values[x][j] = csvReader.get(j);
                	}
                	
                	x = x + 1;
                }
            } 
            
            fichMatric.close();
               
        } catch (Exception e) {
        	
        	textoSalida = "ERROR AL LEER DEL FICHERO. Por favor, compruebe que se descargó la " +
        				"aplicación correctamente.";
        }
		      	
	}
    
    /**
     * Scans rows 0 to numReg-2 for the one whose column 0 equals the province, ignoring case. The
     * first column where the asked value is less than or equal to the cell gives the year from
     * headers, and the age is the current year minus that header, so those headers must parse as
     * integers.
     */
    private void provincial (DatosMatricula dm) {
    	/**************************************************************************
    	*************              PROVINCIALES                   	************
    	*************************************************************************
    	La matrícula introducida puede ser de provincia vieja o nueva.
    	*************************************************************************/
    	
    	try{

//    		En el primer bucle recorremos las provincias existentes
			for (int i = 0; i < numReg - 1; i++) {

//				Comparamos las provincias de la matricula introducida con las de la tabla
				if (dm.getProv().equalsIgnoreCase(values[i][0])) {

//					 Si no es una provincial Antigua, accedemos al siguiente if de codigo
					if (!dm.isProvVieja()) {

						//					 Bucle para cada una de las matriculas nuevas

						for (int y = colProvNuevas; y < colNuevas; y++) {

							//					Array all characters from string
							char[] spell = values[i][y].toCharArray();

							// Builds the cell in the letters-then-four-digits shape used for
							// comparison.
							String letra = new String("");

							// Scans from the end for the last '-' and takes what follows it; the
							// scan stops before index 0.
							for (int pos = (spell.length)-1; pos > 0; pos--)  {
								// check if character at position pos is equal to '-'
								if (spell[pos] == '-') {

									//						we return a substring
									//						the start point of substr is the position after character '-'
									//						the end of substr is the end of original string spell
									letra = letra + values[i][y].substring(pos+1, spell.length);
									break;
								}
							}
							// if lenght is not equal 2 then we add 0 (we have only 1 letter)
							if (letra.length() != 2) {
								// Pads single letters to two, so "5678-C" becomes "0C5678" and
								// "1234-AB" becomes "AB1234"; since '0' sorts before 'A',
								// one-letter series order before two-letter ones.
								letra = "0" + letra;
							}
							// finally make a new string with the letters and the first 4 characters
							matComp[y] = letra + values[i][y].substring(0,4);

						}

						//			Bucle para cada una de las matrículas nuevas

						for (int j = colProvNuevas; j < colNuevas; j++) {

							// String order, ignoring case: a column is passed over while the asked
							// value sorts after its cell.
							if (dm.getNumLet().compareToIgnoreCase(matComp[j]) > 0 ) {

								// seguimos con el bucle

							}
							else {
								
								EasyTracker.getTracker().sendEvent("metodo_prov_nueva", headers[j], dm.getProv(), null);
								
								textoSalida = "El vehículo con matrícula\n" + matIntroduced +
										"\nfue matriculado en "+ headers[j] +".\n\nMes estimado: "+
										mesEstimado(porcentaje(j,dm)) +"\n\n"+"Tiene " +
										Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - 
												Integer.parseInt(headers[j]))+
												" años.";
								
								// j starts at 73, so a match always leaves year non-zero and the
								// check below fires only when no column matched.
								this.year = j;
								
								compartir = true;
								
								break;

							} 
						}

						if (this.year == 0) {

							EasyTracker.getTracker().sendEvent("no_existe", "prov_nueva", matIntroduced, null);
							
							textoSalida = "La matrícula "+ matIntroduced + " no existe";

						}

						// Stops the province scan once the province is found, whether or not its
						// year was.
						break; // para salir del primer bucle for

					} else {

						//					Bucle para cada una de las matrículas viejas

						for (int y = colProvViejas; y < colProvNuevas; y++) {

							// Old-style cells are copied unchanged and compared as integers.
							matComp[y] = values[i][y];
						}

						//					Bucle para cada una de las matrículas viejas

						for (int j = colProvViejas; j < colProvNuevas; j++) {

							if (Integer.parseInt(dm.getNumLet()) > Integer.parseInt(matComp[j]) ){

								// seguimos con el bucle

							}
							else {
								
								EasyTracker.getTracker().sendEvent("metodo_prov_vieja", headers[j], dm.getProv(), null);
								
								// Position within the year between the previous column's end and
								// this one's, using integer arithmetic before the float
								// conversion: previous end 1000, this end 3000 and asked 2000 give
								// 50, shown as "Junio".
								float porcentaje=(Integer.parseInt(dm.getNumLet())-Integer.parseInt(matComp[j-1]))*100/(Integer.parseInt(matComp[j])-Integer.parseInt(matComp[j-1]));

								textoSalida = "El vehículo con matrícula\n"+ matIntroduced +
										"\nfue matriculado en "+ headers[j] + "." +
										"\n\n"+ "Mes estimado: "+ mesEstimado(porcentaje) +
										"\n\n"+"Tiene " + 
										Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - 
												Integer.parseInt(headers[j])) + " años.";
								
								this.year = j;
								
								compartir = true;

								break;
							}
						}            
						if (this.year == 0){

							EasyTracker.getTracker().sendEvent("no_existe", "prov_vieja", matIntroduced, null);
							
							textoSalida = "La matrícula "+ matIntroduced + " no existe";

						}
						break; // para salir del primer bucle for

					} // Cierre del ELSE

				} // Cierre del if de provincia

			} // Cierre del primer bucle for 

			// Both matched-province branches write textoSalida, so an empty text here means no row
			// carried that province.
			if (textoSalida.equals("")){

				EasyTracker.getTracker().sendEvent("no_existe", "prov", matIntroduced, null);
				
				textoSalida = textoSalida + "Esa provincia no existe";
			}

    	} catch (Exception e) {

    		textoSalida = "Error en la búsqueda por provincias";
    	}

	}
    
	/**
	 * Gives the percentage of the year elapsed at the plate's position. The previous year's end is
	 * column j-1, or 0 for the first new-format column, and this year's end is column j. For
	 * example, ends at 10000 and 20000 with an asked value of 15000 give 50.0, which is "Junio".
	 */
	private float porcentaje (int j, DatosMatricula dm) {
	/*****************************************************************************
	******                 CALCULA PORCENTAJES                          **********
	*****************************************************************************
	Calcula en qué punto del año se matriculó el vehículo según la posición de la
	matrícula introducida entre la última del año anterior y la última del año.
	*****************************************************************************/
		
		int matCurrentYear = calculaNumMatriculas(matComp[j]);
		// The first new-style column has no previous year in this slice, so its range starts at 0.
		int matBeforeYear =  j > colProvNuevas ? calculaNumMatriculas(matComp[j-1]) : 0;
		int matAsked = calculaNumMatriculas(dm.getNumLet());

		// Float division: equal ends give Infinity or NaN, and mesEstimado maps either to
		// "Diciembre".
		return (matAsked - matBeforeYear) * 100f / (matCurrentYear - matBeforeYear);
	} 
	
	private int calculaNumMatriculas(String mat) {

		// Expects two letters followed by four digits at indices 2 to 5.
		int intMat = Integer.parseInt(mat.substring(2, 6));
		String letra1 = mat.substring(0, 1);
		String letra2 = mat.substring(1, 2);

		// Both letters are checked against every entry, so "AB1234" gives 1234 + 250000 + 20000 =
		// 271234, and "0C5678" gives 5678 + 30000 = 35678 because '0' is not in abc.
		for (int i=0; i<abc.length; i++) {
			if (abc[i].equals(letra1)) {
				intMat = intMat + (((i+1)*25)*10000); // Cada posición de la primera letra equivale a 25*10000 matrículas
			} 
			if (abc[i].equals(letra2)) {
				intMat = intMat + (i+1)*10000; // Cada posición de la segunda letra equivale a 10000 matrículas
			}       	
		}

		return intMat;
	}
    
    /**
     * Each threshold is a cumulative share of the year: 70.0 lies in (69.62, 76.30] and gives
     * "Septiembre", negative values give "Enero", and anything above 92 gives "Diciembre".
     */
    private String mesEstimado(float f){
    	
    	String mEstimado;
    	
    	// Porcentaje por meses basado en datos generales. Los porcentajes son aproximados.
		if (f<=7.03) {

			mEstimado="Enero";  
		}
		else if (f>7.03 && f<=14.91) {

			mEstimado="Febrero";
		}
		else if (f>14.91 && f<=24.79) {

			mEstimado="Marzo";
		}
		else if (f>24.79 && f<=33.43) {

			mEstimado="Abril";
		}
		else if (f>33.43 && f<=42.89) {

			mEstimado="Mayo";
		}
		else if (f>42.89 && f<=53.08) {

			mEstimado="Junio";
		}
		else if (f>53.08 && f<=63.45) {

			mEstimado="Julio";
		}
		else if (f>63.45 && f<=69.62) {

			mEstimado="Agosto";
		}
		else if (f>69.62 && f<=76.30) {

			mEstimado="Septiembre";
		}
		else if (f>76.30 && f<=84.32) {

			mEstimado="Octubre";
		}
		else if (f>84.32 && f<=92) {

			mEstimado="Noviembre";
		}
		else  {

			mEstimado="Diciembre";
		}
		
		return mEstimado;
    }
     
    private void nueva (DatosMatricula dm){
    	/*****************************************************************************
    	*******                       NUEVAS                             **********
    	*****************************************************************************
    	01. Se compara la matrícula introducida con el listado de todas las matrículas 
    	para obtener el año en el que su posición es igual o superior.
 
    	02. Luego se compara la misma matrícula introducida pero con las del año en
    	el que su posición es igual o superior, para obtener el mes.
    	*****************************************************************************/

    	try{

    		// Row 11 holds each column's last value; the first column whose value is not below the
    		// asked plate becomes year.
    		for (int i = colNuevas-1; i < values[11].length; i++) {

    			DatosMatricula dm1 = new DatosMatricula(this.values[11][i]);

    			if (dm.getNumLet().compareToIgnoreCase(dm1.getNumLet()) <= 0) {

    				this.year = i;

    				break;
    			} 
    		}

    		// Within that column, the first of rows 0 to 11 whose value is not below the asked
    		// plate gives mes, which stays 0 if none is.
    		for (int i=0; i<=11; i++) {

    			DatosMatricula dm1 = new DatosMatricula(this.values[i][this.year]);

    			if(dm.getNumLet().compareToIgnoreCase(dm1.getNumLet()) <= 0) {

    				this.mes = i;

    				break;
    			}
    		}

    		// year is still 0 only if no column matched, because getYear reset it.
    		if (this.year > 0) {
				EasyTracker.getTracker().sendEvent("metodo_nueva", headers[this.year], values[this.mes][0], null);

    			int years = Calendar.getInstance().get(Calendar.YEAR) - 
    				Integer.parseInt(headers[this.year]);
    			
    			// Calendar.MONTH counts from 0, as the rows do; a negative difference borrows a
    			// year, so row 8 against month 3 gives -5, reported as years - 1 and 7 months.
    			int months = Calendar.getInstance().get(Calendar.MONTH)-this.mes;
    			
    			if (months>=0){
    				
    				textoSalida = "El vehículo con matrícula\n"+matIntroduced+"\nfue matriculado"+
    				 " en\n"+values[this.mes][0]+" de "+headers[this.year]+".\n\nTiene " +
    				Integer.toString(years)+" años y "+Integer.toString(months)+" meses.";

    			} else {
    				
    				textoSalida = "El vehículo con matrícula\n"+matIntroduced+"\nfue matriculado"+
       				 " en\n"+values[this.mes][0]+" de "+headers[this.year]+".\n\nTiene " +
       				Integer.toString(years-1)+" años y "+Integer.toString(months+12)+" meses.";
    				
    			}
    			
				compartir = true;

    		} else {

				EasyTracker.getTracker().sendEvent("no_existe", "nueva", matIntroduced, null);

    			// Finds the first row whose next row repeats its last-column value, taken as the
    			// last month with data, and names it as the month the plate is later than.
    			for(int i = 0; i <= 11; i++) {
    		
    				DatosMatricula dm1 = new DatosMatricula(this.values[i][numCol-1]);
    				DatosMatricula dm2 = new DatosMatricula(this.values[i+1][numCol-1]);
    				
    				if (dm2.getNumLet().compareToIgnoreCase(dm1.getNumLet()) == 0){
    					
    					this.mes = i;
    					
    					break;
    				}
    			}
    			
    			textoSalida = textoSalida + " Matrícula posterior a "+values[this.mes][0]+
    				" de "+headers[numCol-1];

    		}
    	} catch (Exception e) {

    		textoSalida = textoSalida+"Error en la búsqueda por nuevas";  
    	}
    }
    
    /**
     * Each press vibrates, then the button is found by identity and its label decides the action.
     * setGuion adds '-' at each switch between digit and letter, so pressing 1, 2, 3, 4, B, C
     * gives "1234-BC".
     */
    class TeclaAlfaNum implements OnClickListener {
    	
    	public void onClick(View v) {
    		
    		vib.vibrate(temp);
			
			for (int i = 0; i < botones.size(); i++) {
				
				if(v == botones.get(i)) {
					
					String key = (String) botones.get(i).getText();
					
					// A vowel is added only while vocal is true and the text is shorter than 10;
					// otherwise it falls through every branch and is ignored.
					if (this.esVocal(key) && vocal && text.length < 10) {
						
						if (setGuion(key, matIntroduced)){

							matIntroduced = matIntroduced+"-";

					    }
						
						matIntroduced = matIntroduced+(botones.get(i).getText());

						text = matIntroduced.toCharArray();

						txtMatricula.setText(text, 0, text.length);

					} else if (key.equals("Limpiar")) {

						matIntroduced = "";

						vocal = true;

						text = matIntroduced.toCharArray();

						txtMatricula.setText(text, 0, text.length);

			    	} else if(!esVocal(key)){
			    		
			    		// Delete removes one character, including a hyphen, and resets vocal only
			    		// when the text becomes empty.
			    		if (key.equals("«")) {
			    			
			    			if(matIntroduced.length() > 0) {

								matIntroduced = matIntroduced.substring(0, matIntroduced.length()-1);

								text = matIntroduced.toCharArray();

								txtMatricula.setText(text, 0, text.length);

								if (text.length == 0) {

									vocal = true;
								}
				    		}
			    			
			    		} else if(text.length < 11) {
			    			
							if (setGuion(key, matIntroduced)){

								matIntroduced = matIntroduced+"-";

						    }
							
							matIntroduced = matIntroduced+(botones.get(i).getText());

							text = matIntroduced.toCharArray();

							txtMatricula.setText(text, 0, text.length);

							// vocal is decided by the first character each time: a plate that
							// begins with a digit blocks vowels from then on.
							if (text.length > 0 && Character.isDigit(text[0])) {

								vocal = false;
								
							} else {
								
								vocal = true;
								
							}

			    		}
			    	}
				}
			}    		
    	}
       
		/**
		 * Case-insensitive match of the five vowels only, so the digit, hyphen, delete and clear
		 * labels all return false.
		 */
		public boolean esVocal(String key) {
			
			return 	(key.equalsIgnoreCase("a") ||
					key.equalsIgnoreCase("e") ||
					key.equalsIgnoreCase("i") ||
					key.equalsIgnoreCase("o") ||
					key.equalsIgnoreCase("u"));
			
		}
		
		/**
		 * True only at a digit/letter boundary between the last typed character and the key; since
		 * '-' is neither, a hyphen is never doubled, and an empty plate never starts with one.
		 */
		public boolean setGuion(String key, String matIntroduced){
			
			char[] keyChars = key.toCharArray();
			
			if(matIntroduced.equals("")) {
				
				return false;

			} else {
				
				char[] matChars = matIntroduced.toCharArray();

				if((Character.isDigit(matChars[matChars.length - 1])
						&& Character.isLetter(keyChars[0]))
						|| (Character.isDigit(keyChars[0])
						&& Character.isLetter(matChars[matChars.length - 1]))){

					return true;
				}
			}

			return false;
		}
    }   
}
