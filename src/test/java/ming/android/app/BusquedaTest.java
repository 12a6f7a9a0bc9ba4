/*
 * Each search opens a fresh activity through Arranque, types the plate on the on-screen keys,
 * presses search and returns the dialog text. The expected texts are built here. For provincial
 * plates, provincial() derives the age from the current year. For national plates, the age comes
 * from the months elapsed since October 2000.
 */
package ming.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Búsquedas en la tabla mat_prov_ con el teclado y el botón de buscar. */
@RunWith(RobolectricTestRunner.class)
public class BusquedaTest {

	/**
	 * A new activity per call keeps one search's field text from leaking into the next.
	 */
	private String busca(String matricula) {
		return Arranque.busca(Arranque.abre(), matricula);
	}

	private String provincial(String matricula, int año, String mes) {
		return "El vehículo con matrícula\n" + matricula + "\nfue matriculado en " + año + ".\n\nMes estimado: "
				+ mes + "\n\nTiene " + (Calendar.getInstance().get(Calendar.YEAR) - año) + " años.";
	}

	@Test
	public void nacionalDaAñoMesYEdad() {
		Calendar hoy = Calendar.getInstance();
		// Calendar.MONTH is zero-based with OCTOBER as 9. A clock three years past 2000 in month 2
		// gives 36 + 2 - 9 = 29 months, shown as 2 years and 5 months.
		int meses = (hoy.get(Calendar.YEAR) - 2000) * 12 + hoy.get(Calendar.MONTH) - Calendar.OCTOBER;
		assertEquals("El vehículo con matrícula\n1234-BCD\nfue matriculado en\nOctubre de 2000.\n\nTiene "
				+ meses / 12 + " años y " + meses % 12 + " meses.", busca("1234-BCD"));
	}

	@Test
	public void provincialNuevaDaAñoYMesEstimado() {
		assertEquals(provincial("M-1234-AB", 1973, "Junio"), busca("M-1234-AB"));
		assertEquals(provincial("SE-1234-B", 1972, "Febrero"), busca("SE-1234-B"));
	}

	@Test
	public void provincialAntiguaDaAñoYMesEstimadoConCodigosViejos() {
		assertEquals(provincial("M-123456", 1952, "Enero"), busca("M-123456"));
		assertEquals(provincial("PM-12345", 1950, "Septiembre"), busca("PM-12345"));
		assertEquals(provincial("GE-1234", 1923, "Septiembre"), busca("GE-1234"));
	}

	@Test
	public void erroresDeFormatoLongitudProvinciaYNumero() {
		assertTrue(busca("1234-B").startsWith("FORMATO NO VÁLIDO."));
		// teclea has no key for a space, so the trailing space is checked on DatosMatricula
		// directly.
		assertTrue(new DatosMatricula("M-1234 ").getError().startsWith("FORMATO NO VÁLIDO."));
		assertEquals("La matrícula no puede exceder de 11 caracteres", busca("MMM123456B"));
		assertEquals("Esa provincia no existe", busca("X-1234"));
		assertEquals("Esta matrícula no existe", busca("M-0"));
		assertEquals("La matrícula A-1234-ZZ no existe", busca("A-1234-ZZ"));
		// Plates beyond the last table entry still produce text, ending with a note about the
		// table's last date.
		assertTrue(busca("9999-JZZ").endsWith("Matrícula posterior a Junio de 2015"));
	}
}
