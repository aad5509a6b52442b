/*
 * Tests the Utilidades helpers under Robolectric's application context. They cover settings
 * preferences, number grouping, finding a saved location or housing type in spinner lists,
 * building the choice and checked arrays for list dialogs, reading and writing filter ranges, and
 * clearing list filters. Each test writes the preference it reads, so no test relies on another's
 * state.
 */
package com.jalvobex.app.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalvobex.app.AppTestCase;
import com.jalvobex.app.datamodel.Filter;
import com.jalvobex.app.datamodel.Range;
import com.jalvobex.app.datamodel.TypeResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

public class UtilidadesTest extends AppTestCase {

	/**
	 * All preference reads and writes go through this application context, so a value put in a
	 * test is seen by the helper called next.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * The value is what saved preferences are matched against, and the name is what a spinner or
	 * dialog shows.
	 */
	private static TypeResult item(String valor, String nombre) {
		TypeResult item = new TypeResult();
		item.setValorParaFiltro(valor);
		item.setNombreTraducido(nombre);
		return item;
	}

	private static Filter filter(String tipo, String nombre, String valor) {
		Filter filter = new Filter();
		filter.setTipo(tipo);
		filter.setNombre(nombre);
		filter.setValor(valor);
		return filter;
	}

	// the location spinners: last item is the title
	private static final ArrayList<TypeResult> TOWNS = new ArrayList<TypeResult>(Arrays.asList(
			item("madrid", "Madrid"), item("alcala-de-henares", "Alcalá de Henares"), item(null, "Town")));

	@Test
	public void aPreferenceSetToNullIsRemoved() {
		// Setting null must delete the key, not store a value, so the following read gets null
		// back.
		Utilidades.putSettingsSharedPreferences("town", "madrid", ctx);
		assertEquals("madrid", Utilidades.getSettingsSharedPreferences("town", ctx));
		Utilidades.putSettingsSharedPreferences("town", null, ctx);
		assertNull(Utilidades.getSettingsSharedPreferences("town", ctx));
	}

	@Test
	public void numbersAreGroupedWithPeriodsOrCommas() {
		// The second argument chooses the separators: with 1, periods group thousands and a comma
		// marks decimals; with 0 it is the reverse. The third argument is the decimal count, so
		// 1250.5 with 2 becomes "1.250,50".
		assertEquals("1.250.000", Utilidades.formatearConComaPeriodo(1250000, 1, 0));
		assertEquals("1.250,50", Utilidades.formatearConComaPeriodo(1250.5, 1, 2));
		assertEquals("1,250.50", Utilidades.formatearConComaPeriodo(1250.5, 0, 2));
	}

	@Test
	public void aLocationIsFoundByValueOrNameElseTheTitleIsSelected() {
		// The uppercase value still finds index 1, so matching ignores case. "Madrid" is matched
		// against the name at index 0, and with no saved value the title at index 2 is chosen.
		Utilidades.putSettingsSharedPreferences("town", "ALCALA-DE-HENARES", ctx);
		assertEquals(1, Utilidades.findLocationinArray(TOWNS, "town", ctx));
		Utilidades.putSettingsSharedPreferences("town", "Madrid", ctx);
		assertEquals(0, Utilidades.findLocationinArray(TOWNS, "town", ctx));
		Utilidades.putSettingsSharedPreferences("town", null, ctx);
		assertEquals(2, Utilidades.findLocationinArray(TOWNS, "town", ctx));
	}

	@Test
	public void theHousingTypeIsFoundByValueElseTheFirst() {
		ArrayList<TypeResult> types = new ArrayList<TypeResult>(Arrays.asList(item("piso", "Flat"), item("casa", "House")));
		Utilidades.putSettingsSharedPreferences("filter_vivienda_selected", "casa", ctx);
		assertEquals(1, Utilidades.findHomeinArray(types, "filter_vivienda_selected", ctx));
		Utilidades.putSettingsSharedPreferences("filter_vivienda_selected", null, ctx);
		// For housing types, a missing preference selects index 0, not a title entry.
		assertEquals(0, Utilidades.findHomeinArray(types, "filter_vivienda_selected", ctx));
		assertEquals("House", Utilidades.getNombreTraducido(types, "casa"));
		// A value absent from the list yields an empty name, not null.
		assertEquals("", Utilidades.getNombreTraducido(types, "atico"));
	}

	@Test
	public void listChoicesComeFromTheirValues() {
		// subList leaves out the title entry, whose value is null.
		CharSequence[] values = Utilidades.loadValueItemsFilter(TOWNS.subList(0, 2));
		assertArrayEquals(new CharSequence[] { "Madrid", "Alcalá de Henares" }, Utilidades.loadNameItemsFilter(TOWNS.subList(0, 2)));
		assertEquals(1, Utilidades.loadItemCheckedFilter(values, "alcala-de-henares"));
		// An empty saved value matches nothing, giving -1.
		assertEquals(-1, Utilidades.loadItemCheckedFilter(values, ""));

		// The saved string is split on commas, and each value found is checked at its index.
		boolean[] checked = Utilidades.loadItemsCheckedFilter(values, "madrid,alcala-de-henares");
		assertTrue(Utilidades.isAllItemsChecked(checked));
		// The array is cleared in place.
		Utilidades.resetAllItemsCheck(checked);
		assertArrayEquals(new boolean[] { false, false }, checked);
		assertFalse(Utilidades.isAllItemsChecked(Utilidades.loadItemsCheckedFilter(values, "madrid")));
		assertArrayEquals(new boolean[] { false, false }, Utilidades.loadItemsCheckedFilter(values, null));
	}

	@Test
	public void rangesAreSetAndReadByTheirEnd() {
		ArrayList<Filter> filters = new ArrayList<Filter>(Arrays.asList(filter("RANGO_SLIDER", "PRECIO", ""), filter("RANGO_BOTONERA", "HABITACIONES", "")));
		// Both filters start with empty values, so each read returns an empty string.
		assertEquals("", Utilidades.loadValueRangeSliderInFilter("PRECIO", filters, "MAXIMO"));
		assertEquals("", Utilidades.loadValueRangeBotoneraInFilter("HABITACIONES", filters));

		Utilidades.setValueRangeInFilter("PRECIO", "0", "250000", filters);
		Utilidades.setValueRangeInFilter("HABITACIONES", "2", "", filters);
		// No filter is named GARAJE here; the call only has to complete.
		Utilidades.setValueRangeInFilter("GARAJE", "1", "", filters);

		// A slider keeps both ends of its range and is read by "MAXIMO" or "MINIMO". A button row
		// is read by its first end alone.
		assertEquals("250000", Utilidades.loadValueRangeSliderInFilter("PRECIO", filters, "MAXIMO"));
		assertEquals("0", Utilidades.loadValueRangeSliderInFilter("PRECIO", filters, "MINIMO"));
		assertEquals("2", Utilidades.loadValueRangeBotoneraInFilter("HABITACIONES", filters));
	}

	@Test
	public void resettingAListTypeClearsOnlyThatTypeAndSavesTheFilters() {
		Filter estado = filter("LISTA", "ESTADO", "buen-estado");
		Filter garaje = filter("CHECK", "GARAJE", "1");
		garaje.setRango(new Range());
		ArrayList<Filter> filters = new ArrayList<Filter>(Arrays.asList(estado, garaje));

		// Only filters of type LISTA are cleared, and the CHECK filter keeps "1".
		Utilidades.resetItemsCheckedList(filters, "LISTA", ctx);

		assertEquals("", estado.getValor());
		assertEquals("1", garaje.getValor());
		// The filters are saved as JSON under "filters", where the cleared value shows as an empty
		// "valor".
		assertTrue(Utilidades.getSettingsSharedPreferences("filters", ctx).contains("\"valor\":\"\""));
	}
}
