/*
 * Checks that each kind of filter row on the filters screen shows the user's choice and writes it
 * to the filters saved as JSON under the "filters" preference. Each test reaches the Madrid
 * filters screen, acts on a row by its position, and reads the stored Filter back with saved. The
 * rows are 0 for the price slider, 2 for the bedrooms buttons, 3 for the condition list, 4 for the
 * facing multiple choice and 5 for the garage check box, while 1, 6 and 7 are area, bathrooms and
 * lift.
 */
package com.jalvobex.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvobex.app.commons.Constants;
import com.jalvobex.app.datamodel.Filter;
import com.jalvobex.app.utils.Utilidades;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

// a screen tall enough to show every filter
@Config(qualifiers = "w360dp-h1000dp")
public class FeaturesTest extends AppTestCase {

	/**
	 * Parses the preference again on each call, so every assertion sees what was last written
	 * there.
	 */
	private static Filter saved(FeaturesActivity features, String nombre) {
		ArrayList<Filter> filters = new Gson().fromJson(Utilidades.getSettingsSharedPreferences("filters", features),
				new TypeToken<ArrayList<Filter>>() {}.getType());
		return Utilidades.getFilter(filters, nombre);
	}

	/**
	 * getChildAt counts the visible rows; these match adapter positions because the tall screen
	 * shows every filter from the top.
	 */
	private static View row(FeaturesActivity features, int position) {
		return ((ListView) features.findViewById(R.id.list_filters)).getChildAt(position);
	}

	@Test
	public void theSliderSetsTheMaximumPriceAndAnyAtItsMinimum() {
		FeaturesActivity features = filtersInMadrid();
		SeekBar price = (SeekBar) row(features, 0).findViewById(R.id.rangeBar);
		TextView value = (TextView) row(features, 0).findViewById(R.id.value_filter);
		assertEquals("Any", value.getText().toString());

		// left and width bound the track between the paddings, so left + width / 2 is its middle.
		float left = price.getPaddingLeft(), width = price.getWidth() - left - price.getPaddingRight();
		drag(price, left + width / 2, 10, left + width / 4, 10);

		String maximum = saved(features, Constants.PRECIO).getRango().getRangoMaximo();
		// Moving from the middle to a quarter of the track must leave a maximum within 5000 of
		// 250000.
		assertEquals(250000, Integer.parseInt(maximum), 5000);
		// Shown with dots between thousands and no decimals: 250000 gives "250.000 €".
		assertEquals(Utilidades.formatearConComaPeriodo(Integer.parseInt(maximum), 1, 0) + " €", value.getText().toString());

		// Dragging to x 0, past the padding, puts the slider at its minimum, which shows Any and
		// saves an empty maximum.
		drag(price, left + width / 2, 10, 0, 10);
		assertEquals("Any", value.getText().toString());
		assertEquals("", saved(features, Constants.PRECIO).getRango().getRangoMaximo());
	}

	@Test
	public void theButtonRowSetsTheMinimumAndTheSameButtonClearsIt() {
		FeaturesActivity features = filtersInMadrid();
		View rooms = row(features, 2);

		// A first press sets the minimum to 3, shown as "3+"; pressing the same button again
		// clears it to "".
		rooms.findViewById(R.id.three).performClick();
		assertEquals("3+", ((TextView) rooms.findViewById(R.id.value_filter)).getText().toString());
		assertEquals("3", saved(features, "HABITACIONES").getRango().getRangoMinimo());

		rooms.findViewById(R.id.three).performClick();
		assertEquals("Any", ((TextView) rooms.findViewById(R.id.value_filter)).getText().toString());
		assertEquals("", saved(features, "HABITACIONES").getRango().getRangoMinimo());
	}

	@Test
	public void theListsAndTheCheckBoxAreSaved() {
		FeaturesActivity features = filtersInMadrid();

		click(row(features, 3), "Condition");
		// Item 1 of the condition list saves the value buen-estado and shows its translated name
		// in the row.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("buen-estado", saved(features, "ESTADO").getValor());
		assertEquals("Good condition", ((TextView) row(features, 3).findViewById(R.id.range_filter)).getText().toString());

		click(row(features, 4), "Facing");
		AlertDialog facing = ShadowAlertDialog.getLatestAlertDialog();
		// Items 1 and 2 are checked, and accepting saves their values joined by commas in list
		// order.
		shadowOf(facing).clickOnItem(1);
		shadowOf(facing).clickOnItem(2);
		facing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("sur,este", saved(features, "ORIENTACION").getValor());
		assertEquals("South,East", ((TextView) row(features, 4).findViewById(R.id.range_filter)).getText().toString());

		// Checking the box saves "1" for the garage filter.
		row(features, 5).findViewById(R.id.check).performClick();
		assertEquals("1", saved(features, "GARAJE").getValor());
	}

	@Test
	public void aRowRecycledForAnotherFilterChangesOnlyThatFilter() {
		FeaturesActivity features = filtersInMadrid();
		ListView list = (ListView) features.findViewById(R.id.list_filters);
		View price = row(features, 0).findViewById(R.id.rangeBar);
		// Price, bedrooms and garage are set first, so the rows about to be reused carry values of
		// their own.
		drag(price, price.getWidth() / 2, 10, price.getWidth() / 4, 10);
		String maximum = saved(features, Constants.PRECIO).getRango().getRangoMaximo();
		row(features, 2).findViewById(R.id.three).performClick();
		row(features, 5).findViewById(R.id.check).performClick();

		// as the list does when it scrolls: the price, bedrooms and garage rows shown for area, bathrooms and lift
		list.getAdapter().getView(1, row(features, 0), list);
		// Binding a row that showed another filter must not write its old value into the new
		// filter; the three saved values below must stay unchanged.
		View bathrooms = list.getAdapter().getView(6, row(features, 2), list);
		list.getAdapter().getView(7, row(features, 5), list);

		assertEquals(maximum, saved(features, Constants.PRECIO).getRango().getRangoMaximo());
		assertEquals("3", saved(features, "HABITACIONES").getRango().getRangoMinimo());
		assertEquals("1", saved(features, "GARAJE").getValor());
		// The reused bedrooms row, now bound to bathrooms, must write its three button to BANOS.
		bathrooms.findViewById(R.id.three).performClick();
		assertEquals("3", saved(features, "BANOS").getRango().getRangoMinimo());
	}

	@Test
	public void aMultipleChoiceWithAllOrNoneCheckedMeansAny() {
		FeaturesActivity features = filtersInMadrid();

		click(row(features, 4), "Facing");
		// Accepting with nothing changed saves every facing value, and the row must show Any.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("Any", ((TextView) row(features, 4).findViewById(R.id.range_filter)).getText().toString());
		assertEquals("norte,sur,este,oeste", saved(features, "ORIENTACION").getValor());
	}
}
