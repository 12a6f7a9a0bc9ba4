package ming.android.app;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Arranque: abre la pantalla, teclea con el teclado la matrícula dada en -Dmatricula, pulsa
 * buscar e imprime lo que muestra el diálogo. mvn -q test -Dtest=Arranque -Dmatricula=M-1234-AB
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

	@Test
	public void arranca() {
		System.out.println(busca(abre(), System.getProperty("matricula", "1234-BCD")));
	}

	/** Abre la pantalla como la abre el lanzador. */
	static FechaMatriculaActivity abre() {
		return Robolectric.buildActivity(FechaMatriculaActivity.class).setup().get();
	}

	/** Pulsa la tecla de cada carácter: el guion es botGuion y "«" es botDel. */
	static void teclea(FechaMatriculaActivity act, String teclas) {
		for (char c : teclas.toCharArray()) {
			String nombre = c == '-' ? "botGuion" : c == '«' ? "botDel" : "bot" + c;
			act.findViewById(act.getResources().getIdentifier(nombre, "id", act.getPackageName())).performClick();
		}
	}

	/** Teclea la matrícula, pulsa buscar y devuelve el texto del diálogo. */
	static String busca(FechaMatriculaActivity act, String matricula) {
		teclea(act, matricula);
		act.findViewById(R.id.button1).performClick();
		return textoDialogo();
	}

	/** El texto del último diálogo mostrado. */
	static String textoDialogo() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString();
	}
}
