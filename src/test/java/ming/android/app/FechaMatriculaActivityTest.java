/*
 * Runs the activity under Robolectric and checks that the launcher resolves to it, its views and
 * key labels, and the vibration setting across two activity instances. It also covers the info and
 * result dialogs, sharing through a chooser, keyboard editing and the sponsor link. Most tests
 * start from Arranque.abre. Searches and dialog text go through Arranque's helpers. Robolectric
 * records started intents and the latest dialog and toast, and the assertions read those.
 */
package ming.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** La pantalla, el menú, los diálogos y lo que se comparte. */
@RunWith(RobolectricTestRunner.class)
public class FechaMatriculaActivityTest {

	/**
	 * Each call consumes the next recorded started activity, so calls must follow the shares in
	 * the same order. The share must be a chooser wrapping an ACTION_SEND, and its EXTRA_TEXT is
	 * returned.
	 */
	private String textoCompartido(FechaMatriculaActivity act) {
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		return envio.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void abreDesdeElLanzadorConTodasSusVistas() {
		Intent lanzador = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("ming.android.app");
		// Resolving the launcher intent proves the manifest declares this activity as the entry
		// point.
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(lanzador, 0);
		assertEquals(FechaMatriculaActivity.class.getName(), ri.activityInfo.name);

		FechaMatriculaActivity act = Robolectric.buildActivity(FechaMatriculaActivity.class, lanzador).setup().get();
		for (int id : new int[] {R.id.imageView1, R.id.toggleButton1, R.id.editText1, R.id.button1, R.id.imageView2}) {
			assertTrue(act.findViewById(id).isShown());
		}
		// The character list has no Q, so no key with that letter is checked.
		for (char c : "1234567890ABCDEFGHIJKLMNOPRSTUVWXYZ".toCharArray()) {
			int id = act.getResources().getIdentifier("bot" + c, "id", act.getPackageName());
			assertEquals(String.valueOf(c), ((Button) act.findViewById(id)).getText().toString());
		}
		assertEquals("-", ((Button) act.findViewById(R.id.botGuion)).getText().toString());
		assertEquals("«", ((Button) act.findViewById(R.id.botDel)).getText().toString());
		assertEquals("Limpiar", ((Button) act.findViewById(R.id.botLim)).getText().toString());
	}

	@Test
	public void vibracionSeActivaConElBotonYSeDesactivaConElMenuYSeGuarda() {
		FechaMatriculaActivity act = Arranque.abre();
		ToggleButton toggle = (ToggleButton) act.findViewById(R.id.toggleButton1);
		// The toggle starts unchecked, which relies on no stored vibration value at the start of
		// the test.
		assertFalse(toggle.isChecked());

		toggle.performClick();
		assertTrue(toggle.isChecked());
		assertEquals("Vibración Activada", textoToast());

		// A second activity instance shows the checked state only if the first click stored it.
		act = Arranque.abre();
		toggle = (ToggleButton) act.findViewById(R.id.toggleButton1);
		assertTrue(toggle.isChecked());
		shadowOf(act).clickMenuItem(R.id.item1);
		assertFalse(toggle.isChecked());
		assertEquals("Vibración Desactivada", textoToast());
		// A default of -1 makes a missing key fail, while 0 proves the menu wrote the off value.
		assertEquals(0, act.getSharedPreferences("userData", Context.MODE_PRIVATE)
				.getInt(FechaMatriculaActivity.VIBRATOR_KEY, -1));
	}

	private String textoToast() {
		// The toast uses a custom view, so its text is read from textToast rather than the toast's
		// default text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textToast)).getText().toString();
	}

	@Test
	public void datosDeLaAppDesdeElLogoYDesdeElMenu() {
		FechaMatriculaActivity act = Arranque.abre();
		act.findViewById(R.id.imageView1).performClick();
		assertTrue(Arranque.textoDialogo().startsWith("Alcance de FechMat"));
		// Pressing Aceptar dismisses the first info dialog, so the menu check below sees a dialog
		// opened by item3.
		ShadowDialog.getLatestDialog().findViewById(R.id.botAceptar).performClick();

		shadowOf(act).clickMenuItem(R.id.item3);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Arranque.textoDialogo().startsWith("Alcance de FechMat"));
	}

	@Test
	public void compartirEnviaElResultadoYAceptarOAtrasDescartanElDialogo() {
		FechaMatriculaActivity act = Arranque.abre();
		String resultado = Arranque.busca(act, "1234-BCD");
		ShadowDialog.getLatestDialog().findViewById(R.id.botCompartir).performClick();
		assertTrue(textoCompartido(act).contains(resultado));

		// The field still holds the plate from the first search, so pressing search again repeats
		// it without retyping.
		act.findViewById(R.id.button1).performClick();
		Dialog dialogo = ShadowDialog.getLatestDialog();
		dialogo.findViewById(R.id.botAceptar).performClick();
		// Descartado, el siguiente diálogo se construye de nuevo con su texto.
		act.findViewById(R.id.imageView1).performClick();
		// A dismissed dialog is not reused; a new one is built for the info text.
		assertNotSame(dialogo, ShadowDialog.getLatestDialog());
		assertTrue(Arranque.textoDialogo().startsWith("Alcance de FechMat"));
		// Cerrado con la tecla atrás, la siguiente búsqueda muestra su propio texto.
		ShadowDialog.getLatestDialog().onBackPressed();
		// Idling the main looper lets the back-press dismissal finish before the next click.
		shadowOf(Looper.getMainLooper()).idle();
		act.findViewById(R.id.button1).performClick();
		// Matching the first result shows the dialog text comes from the search and not from the
		// info dialog left before it.
		assertEquals(resultado, Arranque.textoDialogo());
	}

	@Test
	public void compartirDesdeElMenuEnviaElResultadoUnaVezYLuegoLaInvitacion() {
		FechaMatriculaActivity act = Arranque.abre();
		String resultado = Arranque.busca(act, "1234-BCD");
		shadowOf(act).clickMenuItem(R.id.item2);
		assertTrue(textoCompartido(act).contains(resultado));
		// The second press of the same menu item sends the app invitation instead of the result
		// again.
		shadowOf(act).clickMenuItem(R.id.item2);
		assertTrue(textoCompartido(act).startsWith("Descárgate gratis FechMat"));
	}

	@Test
	public void tecladoPoneGuionesRechazaVocalesTrasUnDigitoLimitaBorraYLimpia() {
		FechaMatriculaActivity act = Arranque.abre();
		TextView campo = (TextView) act.findViewById(R.id.editText1);
		Arranque.teclea(act, "M1");
		assertEquals("M-1", campo.getText().toString());
		// Three deletes clear "M-1". The A is refused after a digit, the dash is inserted after
		// 1234, and J is dropped once the field holds 11 characters.
		Arranque.teclea(act, "«««1234ABCDFGHJ");
		assertEquals("1234-BCDFGH", campo.getText().toString());

		act.findViewById(R.id.botLim).performClick();
		assertEquals("", campo.getText().toString());
		// Las vocales llegan hasta 10 caracteres y las demás teclas hasta 11.
		Arranque.teclea(act, "A1234BCEID");
		assertEquals("A-1234-BCED", campo.getText().toString());
	}

	@Test
	public void elPatrocinadorAbreSuDireccion() {
		FechaMatriculaActivity act = Arranque.abre();
		// Tapping the sponsor image must start an ACTION_VIEW for the sponsor's address.
		act.findViewById(R.id.imageView2).performClick();
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://www.patrocinador.example"), web.getData());
	}
}
