/*
 * Builds one row per filter definition for a filter screen, choosing among five row layouts by
 * each definition's type text: a discrete slider, a row of five buttons, a single-choice list, a
 * multi-choice list or a checkbox. The definitions in `items` decide what each row shows. The
 * `filters` list holds the current selections. It is read once from shared preferences under the
 * key "filters" and shared by every row. Each user change goes through a `Utilidades` setter into
 * `filters`, and then the whole list is serialized to JSON and written back under the same key.
 * `getView` restores a row from `filters` before it attaches that row's listeners.
 */
package com.jalvobex.app.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvobex.app.R;
import com.jalvobex.app.commons.Constants;
import com.jalvobex.app.datamodel.Filter;
import com.jalvobex.app.utils.Utilidades;

import java.util.ArrayList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Rows are recycled by view type, and each inflated row keeps its holder in the view tag so later
 * bindings skip the `findViewById` lookups.
 */
public class ListFeaturesAdapter extends BaseAdapter {
    //**********************************************************************************************
    // ATRIBUTOS
    //**********************************************************************************************
    private Context ctx;
    /**
     * Filter definitions, one per row, read by position. The caller's list is kept by reference
     * and never changed here.
     */
    private ArrayList<Filter> items;
    /**
     * Used by every listener to turn `filters` back into JSON before it is saved.
     */
    private Gson gson;
    /**
     * Current selections shared by all rows. Listeners change this list first and then save it
     * whole, so it is both the in-memory state and the source of each write to preferences.
     */
    private ArrayList<Filter> filters;
    /**
     * Holder for multi-choice rows. These rows inflate the same layout as single-choice rows, so
     * the fields match `ViewHolderForTypeLista`.
     */
    static class ViewHolderForTypeListaMultiChoice{
        TextView range;
        RelativeLayout item;
        TextView name;
    }

    /**
     * Holder for single-choice rows: the title, the label showing the current choice, and the
     * clickable area that opens the dialog.
     */
    static class ViewHolderForTypeLista{
        TextView range;
        RelativeLayout item;
        TextView name;
    }

    /**
     * Holder for slider rows: the title, the formatted current value and the seek bar.
     */
    static class ViewHolderForTypeRangeSlider {
        TextView name;
        TextView value;
        DiscreteSeekBar rangeBar;
    }

    /**
     * Holder for five-button rows. `id_button_last_selected` holds the view id of the highlighted
     * button, or -1 when none is highlighted. A click compares against it to decide between
     * selecting and clearing.
     */
    static class ViewHolderForTypeRangeBotonera {
        TextView name;
        TextView value;
        int id_button_last_selected;
        Button one;
        Button two;
        Button three;
        Button four;
        Button five;
    }

    /**
     * Holder for checkbox rows.
     */
    static class ViewHolderForTypeCheck{
        TextView name;
        CheckBox checkbox;
    }
    //**********************************************************************************************
    // CONSTRUCTOR
    //**********************************************************************************************

    public ListFeaturesAdapter(Context ctx, ArrayList<Filter> items) {
        // Definitions are kept as given. Selections come from preferences below, not from these
        // objects.
        this.items = items;
        this.ctx = ctx;
        this.gson = new Gson();
        // Saved selections are read only here. Later changes go to this in-memory list first and
        // are written back from it, so this adapter does not see writes to the same key made
        // elsewhere unless it is rebuilt.
        this.filters = new Gson().fromJson(Utilidades.getSettingsSharedPreferences("filters",ctx), new TypeToken<ArrayList<Filter>>() {}.getType());

    }
    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values `getItemViewType` returns (0 to 4). Android
        // expects each view type to be below this count and hands back recycled views only of a
        // matching type.
        return 5;
    }

        @Override
        public int getItemViewType(int position) {
        // Maps the type text case-insensitively: "RANGO_SLIDER" gives 0, "RANGO_BOTONERA" 1,
        // "LISTA" 2 and "LISTA_MULTICHOICE" 3. Any other text gives 4, the checkbox row.
        // `equalsIgnoreCase` compares whole strings, so "LISTA" never matches "LISTA_MULTICHOICE".
        // A null type throws `NullPointerException`.
        return items.get(position).getTipo().equalsIgnoreCase("RANGO_SLIDER") ? 0 : items.get(position).getTipo().equalsIgnoreCase("RANGO_BOTONERA") ? 1 : items.get(position).getTipo().equalsIgnoreCase("LISTA_MULTICHOICE") ? 3 : items.get(position).getTipo().equalsIgnoreCase("LISTA") ? 2 : 4;
        }

    @Override
    public int getCount() {
        // One row per definition, so positions index straight into `items`.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the `Filter` definition for the row, not its saved selection.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflater used only when no recycled view is supplied.
        LayoutInflater  vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The holder variables are final so the anonymous listeners can capture them. Each call
        // assigns only the one that belongs to `rowType`.
        final int rowType = getItemViewType(position);
        final ViewHolderForTypeRangeSlider holder_for_range_slider;
        final ViewHolderForTypeRangeBotonera holder_for_range_botonera;
        final ViewHolderForTypeListaMultiChoice holder_for_lista_multichoice;
        final ViewHolderForTypeLista holder_for_lista;
        final ViewHolderForTypeCheck holder_for_check;
        switch (rowType) {

            case 0:

                // First use of a slider layout: inflate without a parent, look up the children
                // once and keep them in the tag. A recycled view passed in for this type already
                // holds a slider holder, so the cast in the else branch matches.
                if (convertView == null) {
                    convertView = vi.inflate(R.layout.item_type_range_slider_filters, null);
                    holder_for_range_slider = new ViewHolderForTypeRangeSlider();
                    holder_for_range_slider.name = (TextView) convertView.findViewById(R.id.name_filter);
                    holder_for_range_slider.value = (TextView) convertView.findViewById(R.id.value_filter);
                    holder_for_range_slider.rangeBar = (DiscreteSeekBar) convertView.findViewById(R.id.rangeBar);
                    convertView.setTag(holder_for_range_slider);
                } else {
                    holder_for_range_slider = (ViewHolderForTypeRangeSlider) convertView.getTag();
                }

                // Titles may carry HTML entities. `unescapeHtml4` turns, for example, "&amp;" into
                // "&" before display.
                holder_for_range_slider.name.setText(StringEscapeUtils.unescapeHtml4(items.get(position).getTraduccionTitulo()));
                // "%,d" shows the bubble value with grouping separators, such as 150000 as
                // "150,000" in an English locale.
                holder_for_range_slider.rangeBar.setIndicatorFormatter("%,d");
                // The bounds come from strings in the definition and are parsed with
                // `Integer.valueOf`. Text that is not a number throws `NumberFormatException`.
                // Both bounds are set before any progress is restored below.
                holder_for_range_slider.rangeBar.setMin(Integer.valueOf(items.get(position).getRango().getRangoMinimoDef()));
                holder_for_range_slider.rangeBar.setMax(Integer.valueOf(items.get(position).getRango().getRangoMaximoDef()));

                /*
                ver si hay 1 en filtros , si hay q poner en slider el valor q es
                 */
                String rangeValueSlider = Utilidades.loadValueRangeSliderInFilter(items.get(position).getNombre(), filters, items.get(position).getRango().getExtremo());

                // A saved value above zero restores the thumb and, for the price and surface
                // filters only, a label with the unit symbol from preferences. For example, a
                // saved "250000" on the price filter gives progress 250000 and the grouped number
                // followed by the currency symbol. An empty or non-positive value resets the thumb
                // to 0 and shows the "any" text.
                if (!rangeValueSlider.isEmpty() && Integer.valueOf(rangeValueSlider) > 0) {
                    holder_for_range_slider.rangeBar.setProgress(Integer.valueOf(rangeValueSlider));
                    if (items.get(position).getNombre().equals(Constants.PRECIO))
                        holder_for_range_slider.value.setText(Utilidades.formatearConComaPeriodo(Integer.valueOf(rangeValueSlider), 1, 0) + " " +Utilidades.getSettingsSharedPreferences("simboloMoneda", ctx));
                    if (items.get(position).getNombre().equals(Constants.SUPERFICIE))
                        holder_for_range_slider.value.setText(Utilidades.formatearConComaPeriodo(Integer.valueOf(rangeValueSlider), 1, 0) + " " + Utilidades.getSettingsSharedPreferences("simboloSuperficie", ctx));
                } else {
                    // No usable saved value: the thumb goes to 0 and the label to the "any" text.
                    holder_for_range_slider.rangeBar.setProgress(0);
                    holder_for_range_slider.value.setText(ctx.getResources().getString(R.string.txt_filter_value_any));
                }


                /*
                    detecta el cambio de progreso en el RangeSlider
                 */
                holder_for_range_slider.rangeBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        // `setProgress` during binding runs while the recycled view may still
                        // carry the previous row's listener. Ignoring changes that do not come
                        // from the user keeps binding from writing into `filters`.
                        if (!fromUser)
                            return;

                        //Si se lleva el valor hasta el minimo definido es porque se lo quiere limpiar
                        if (value == Integer.valueOf(items.get(position).getRango().getRangoMinimoDef())) {
                            // Dragging back to the definition's minimum clears both range values,
                            // so the filter counts as unset and the label shows "any".
                            holder_for_range_slider.value.setText(ctx.getResources().getString(R.string.txt_filter_value_any));
                            Utilidades.setValueRangeInFilter(items.get(position).getNombre(), "", "", filters);
                        } else {
                            // Only price and surface rows get a live label with a unit. Other
                            // names still update the stored value below.
                            if (items.get(position).getNombre().equals(Constants.PRECIO))
                                holder_for_range_slider.value.setText(Utilidades.formatearConComaPeriodo(value, 1, 0) + " " + Utilidades.getSettingsSharedPreferences("simboloMoneda", ctx));

                            if (items.get(position).getNombre().equals(Constants.SUPERFICIE))
                                holder_for_range_slider.value.setText(Utilidades.formatearConComaPeriodo(value, 1, 0) + " " + Utilidades.getSettingsSharedPreferences("simboloSuperficie", ctx));

                            // Stores "0" and the slider value as the two range values. For
                            // example, dropping the thumb at 300 stores "0" and "300".
                            Utilidades.setValueRangeInFilter(items.get(position).getNombre(), "0", String.valueOf(value), filters);

                        }

                        // Runs on each user progress event, so each drag step rewrites the whole
                        // filter list in preferences.
                        String json_filters = gson.toJson(filters);
                        Utilidades.putSettingsSharedPreferences("filters", json_filters, ctx);
                    }

                    // Touch start needs no action. Values are saved as progress changes.
                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                    }

                    // Touch end needs no action for the same reason.
                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                    }
                });
                break;

            case 1:

                // First use of a button-row layout: inflate, look up the title, label and all five
                // buttons, and keep them in the tag.
                if (convertView == null) {
                    convertView  = vi.inflate(R.layout.item_type_range_botonera_filters, null);
                    holder_for_range_botonera = new ViewHolderForTypeRangeBotonera();
                    holder_for_range_botonera.name = (TextView) convertView.findViewById(R.id.name_filter);
                    holder_for_range_botonera.value = (TextView) convertView.findViewById(R.id.value_filter);
                    holder_for_range_botonera.one = (Button) convertView.findViewById(R.id.one);
                    holder_for_range_botonera.two = (Button) convertView.findViewById(R.id.two);
                    holder_for_range_botonera.three = (Button) convertView.findViewById(R.id.three);
                    holder_for_range_botonera.four = (Button) convertView.findViewById(R.id.four);
                    holder_for_range_botonera.five = (Button) convertView.findViewById(R.id.five);
                    convertView.setTag(holder_for_range_botonera);
                } else {
                    holder_for_range_botonera = (ViewHolderForTypeRangeBotonera) convertView.getTag();
                }

                // Title shown after unescaping HTML entities, as for the other row types.
                holder_for_range_botonera.name.setText(StringEscapeUtils.unescapeHtml4(items.get(position).getTraduccionTitulo()));
                // The saved value is the minimum count as text, such as "3", or empty when unset.
                String rangeValueBotonera = Utilidades.loadValueRangeBotoneraInFilter(items.get(position).getNombre(), filters);
                // Clear the remembered selection and grey all five buttons first. A recycled row
                // may still show another row's highlighted button.
                holder_for_range_botonera.id_button_last_selected = -1;
                holder_for_range_botonera.one.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                holder_for_range_botonera.two.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                holder_for_range_botonera.three.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                holder_for_range_botonera.four.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                holder_for_range_botonera.five.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                // A saved "3" shows "3+", highlights button three and remembers its id, so a later
                // click on that button clears it. A number outside 1 to 5 sets the label but
                // highlights nothing. Text that is not a number throws `NumberFormatException`.
                if(!rangeValueBotonera.isEmpty()){
                    holder_for_range_botonera.value.setText(Utilidades.formatearConComaPeriodo(Integer.valueOf(rangeValueBotonera), 1, 0)+"+");
                    switch(Integer.valueOf(rangeValueBotonera)){
                       case 1:
                           holder_for_range_botonera.one.setBackgroundColor(ctx.getResources().getColor(R.color.verde_claro_botonera));
                           holder_for_range_botonera.id_button_last_selected = holder_for_range_botonera.one.getId();
                            break;
                        case 2:
                            holder_for_range_botonera.two.setBackgroundColor(ctx.getResources().getColor(R.color.verde_claro_botonera));
                            holder_for_range_botonera.id_button_last_selected = holder_for_range_botonera.two.getId();
                            break;
                        case 3:
                            holder_for_range_botonera.three.setBackgroundColor(ctx.getResources().getColor(R.color.verde_claro_botonera));
                            holder_for_range_botonera.id_button_last_selected = holder_for_range_botonera.three.getId();
                            break;
                        case 4:
                            holder_for_range_botonera.four.setBackgroundColor(ctx.getResources().getColor(R.color.verde_claro_botonera));
                            holder_for_range_botonera.id_button_last_selected = holder_for_range_botonera.four.getId();
                            break;
                        case 5:
                            holder_for_range_botonera.five.setBackgroundColor(ctx.getResources().getColor(R.color.verde_claro_botonera));
                            holder_for_range_botonera.id_button_last_selected = holder_for_range_botonera.five.getId();
                            break;

                    }
                }else {
                    // No saved value: every button stays grey and the label shows "any".
                    holder_for_range_botonera.value.setText(ctx.getResources().getString(R.string.txt_filter_value_any));
                }


              //Cambia de color y escribe texto
                holder_for_range_botonera.one.setOnClickListener(new View.OnClickListener() {
                    // Toggles value 1. A click on a button other than the remembered one selects
                    // it, stores "1", shows "1+" and remembers its id. A second click on the same
                    // button clears both range values, shows "any" and resets the id to -1. Either
                    // way `filters` is saved. This depends on the five buttons having distinct
                    // ids.
                    @Override
                    public void onClick(View v) {
                        if (v.getId() != holder_for_range_botonera.id_button_last_selected) {
                            v.setBackgroundColor(ctx.getResources().getColor(R.color.verde_claro_botonera));
                            Utilidades.setValueRangeInFilter(items.get(position).getNombre(), "1", "",filters);
                            String json_filters = gson.toJson(filters);
                            Utilidades.putSettingsSharedPreferences("filters", json_filters, ctx);
                            holder_for_range_botonera.value.setText("1+");
                            holder_for_range_botonera.id_button_last_selected = v.getId();
                        }else{
                            v.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                            Utilidades.setValueRangeInFilter(items.get(position).getNombre(), "", "",filters);
                            String json_filters = gson.toJson(filters);
                            Utilidades.putSettingsSharedPreferences("filters", json_filters, ctx);
                            holder_for_range_botonera.value.setText(ctx.getResources().getString(R.string.txt_filter_value_any));
                            holder_for_range_botonera.id_button_last_selected = -1;
                        }
                        // Grey the other four so at most one button looks selected. The clicked
                        // button's own colour was set just above.
                        holder_for_range_botonera.two.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                        holder_for_range_botonera.three.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                        holder_for_range_botonera.four.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                        holder_for_range_botonera.five.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                    }
                });

                holder_for_range_botonera.two.setOnClickListener(new View.OnClickListener() {
                    // Same toggle as button one, with value "2" and label "2+". Clicking it while
                    // another button is selected moves the selection here in a single step.
                    @Override
                    public void onClick(View v) {
                        if (v.getId() != holder_for_range_botonera.id_button_last_selected) {
                            v.setBackgroundColor(ctx.getResources().getColor(R.color.verde_claro_botonera));
                            Utilidades.setValueRangeInFilter(items.get(position).getNombre(), "2", "",filters);
                            String json_filters = gson.toJson(filters);
                            Utilidades.putSettingsSharedPreferences("filters", json_filters, ctx);
                            holder_for_range_botonera.value.setText("2+");
                            holder_for_range_botonera.id_button_last_selected = v.getId();
                        }else{
                            v.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                            Utilidades.setValueRangeInFilter(items.get(position).getNombre(), "", "",filters);
                            String json_filters = gson.toJson(filters);
                            Utilidades.putSettingsSharedPreferences("filters", json_filters, ctx);
                            holder_for_range_botonera.value.setText(ctx.getResources().getString(R.string.txt_filter_value_any));
                            holder_for_range_botonera.id_button_last_selected = -1;
                        }
                        // Grey every other button. Only this row's remembered id decides the next
                        // toggle.
                        holder_for_range_botonera.one.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                        holder_for_range_botonera.three.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                        holder_for_range_botonera.four.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                        holder_for_range_botonera.five.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                    }
                });

                holder_for_range_botonera.three.setOnClickListener(new View.OnClickListener() {
                    // Same toggle with value "3" and label "3+".
                    @Override
                    public void onClick(View v) {
                        if (v.getId() != holder_for_range_botonera.id_button_last_selected) {
                            v.setBackgroundColor(ctx.getResources().getColor(R.color.verde_claro_botonera));
                            Utilidades.setValueRangeInFilter(items.get(position).getNombre(), "3", "",filters);
                            String json_filters = gson.toJson(filters);
                            Utilidades.putSettingsSharedPreferences("filters", json_filters, ctx);
                            holder_for_range_botonera.value.setText("3+");
                            holder_for_range_botonera.id_button_last_selected = v.getId();
                        }else{
                            v.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                            Utilidades.setValueRangeInFilter(items.get(position).getNombre(), "", "",filters);
                            String json_filters = gson.toJson(filters);
                            Utilidades.putSettingsSharedPreferences("filters", json_filters, ctx);
                            holder_for_range_botonera.value.setText(ctx.getResources().getString(R.string.txt_filter_value_any));
                            holder_for_range_botonera.id_button_last_selected = -1;
                        }
                        // Grey the remaining buttons after the toggle.
                        holder_for_range_botonera.one.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                        holder_for_range_botonera.two.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                        holder_for_range_botonera.four.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                        holder_for_range_botonera.five.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                    }
                });

                holder_for_range_botonera.four.setOnClickListener(new View.OnClickListener() {
                    // Same toggle with value "4" and label "4+".
                    @Override
                    public void onClick(View v) {
                        if (v.getId() != holder_for_range_botonera.id_button_last_selected) {
                            v.setBackgroundColor(ctx.getResources().getColor(R.color.verde_claro_botonera));
                            Utilidades.setValueRangeInFilter(items.get(position).getNombre(), "4", "",filters);
                            String json_filters = gson.toJson(filters);
                            Utilidades.putSettingsSharedPreferences("filters", json_filters, ctx);
                            holder_for_range_botonera.value.setText("4+");
                            holder_for_range_botonera.id_button_last_selected = v.getId();
                        }else{
                            v.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                            Utilidades.setValueRangeInFilter(items.get(position).getNombre(), "", "", filters);
                            String json_filters = gson.toJson(filters);
                            Utilidades.putSettingsSharedPreferences("filters", json_filters, ctx);
                            holder_for_range_botonera.value.setText(ctx.getResources().getString(R.string.txt_filter_value_any));
                            holder_for_range_botonera.id_button_last_selected = -1;
                        }
                        // Grey the remaining buttons after the toggle.
                        holder_for_range_botonera.one.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                        holder_for_range_botonera.two.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                        holder_for_range_botonera.three.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                        holder_for_range_botonera.five.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                    }
                });

                holder_for_range_botonera.five.setOnClickListener(new View.OnClickListener() {
                    // Same toggle with value "5" and label "5+".
                    @Override
                    public void onClick(View v) {
                        if (v.getId() != holder_for_range_botonera.id_button_last_selected) {
                            v.setBackgroundColor(ctx.getResources().getColor(R.color.verde_claro_botonera));
                            Utilidades.setValueRangeInFilter(items.get(position).getNombre(), "5", "",filters);
                            String json_filters = gson.toJson(filters);
                            Utilidades.putSettingsSharedPreferences("filters", json_filters, ctx);
                            holder_for_range_botonera.value.setText("5+");
                            holder_for_range_botonera.id_button_last_selected = v.getId();
                        }else{
                            v.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                            Utilidades.setValueRangeInFilter(items.get(position).getNombre(), "", "", filters);
                            String json_filters = gson.toJson(filters);
                            Utilidades.putSettingsSharedPreferences("filters", json_filters, ctx);
                            holder_for_range_botonera.value.setText(ctx.getResources().getString(R.string.txt_filter_value_any));
                            holder_for_range_botonera.id_button_last_selected = -1;
                        }
                        // Grey the remaining buttons after the toggle.
                        holder_for_range_botonera.one.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                        holder_for_range_botonera.two.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                        holder_for_range_botonera.three.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                        holder_for_range_botonera.four.setBackgroundColor(ctx.getResources().getColor(R.color.gris_borde));
                    }
                });
                break;

            case 2:

                // First use of a single-choice layout: inflate and keep the title, the
                // current-choice label and the clickable area in the tag.
                if (convertView == null) {
                    convertView = vi.inflate(R.layout.item_type_list_filters, null);
                    holder_for_lista = new ViewHolderForTypeLista();
                    holder_for_lista.name = (TextView) convertView.findViewById(R.id.name_filter);
                    holder_for_lista.range = (TextView) convertView.findViewById(R.id.range_filter);
                    holder_for_lista.item = (RelativeLayout) convertView.findViewById(R.id.item_relative_layout);
                    convertView.setTag(holder_for_lista);
                } else {
                    holder_for_lista = (ViewHolderForTypeLista) convertView.getTag();
                }

                // Display names and stored values are built from the same definition list and are
                // used as parallel arrays: index i in one matches index i in the other.
                final CharSequence[] listNameItemFilter = Utilidades.loadNameItemsFilter(items.get(position).getLista());
                final CharSequence[] listValueItemFilter = Utilidades.loadValueItemsFilter(items.get(position).getLista());
                // Looks up the saved entry by filter name. Null means nothing is saved yet, and
                // the label falls back to "any".
                Filter filter_lista = Utilidades.getFilter(filters, items.get(position).getNombre());

                if(filter_lista!=null){
                    // Finds the index of the saved value among the option values and takes the
                    // name at that index. If the index matches no position, `selectedName` stays
                    // empty and the label shows "any".
                    int itemChecked = Utilidades.loadItemCheckedFilter(listValueItemFilter, filter_lista.getValor());
                    String selectedName="";
                    for (int i = 0; i < listNameItemFilter.length; i++) {
                        if (itemChecked == i) {
                            selectedName = listNameItemFilter[i].toString();
                            listValueItemFilter[i].toString();
                            break;
                        }
                    }
                    if(selectedName.length()>0)
                        holder_for_lista.range.setText(selectedName);
                    else
                        holder_for_lista.range.setText(ctx.getResources().getString(R.string.txt_filter_value_any));

                }else
                    holder_for_lista.range.setText(ctx.getResources().getString(R.string.txt_filter_value_any));

                // Title shown after unescaping HTML entities.
                holder_for_lista.name.setText(StringEscapeUtils.unescapeHtml4(items.get(position).getTraduccionTitulo()));

                // Arrays and the checked index are rebuilt at click time, not taken from binding,
                // so the dialog reflects whatever `filters` holds when it opens. An index of -1
                // opens the dialog with no option pre-selected.
                holder_for_lista.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final CharSequence[] listNameItemsFilter = Utilidades.loadNameItemsFilter(items.get(position).getLista());
                        final CharSequence[] listValueItemsFilter = Utilidades.loadValueItemsFilter(items.get(position).getLista());
                        int itemChecked = -1;
                        Filter filter_lista = Utilidades.getFilter(filters, items.get(position).getNombre());

                        if(filter_lista!=null){
                            itemChecked = Utilidades.loadItemCheckedFilter(listValueItemsFilter, filter_lista.getValor());
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setTitle(StringEscapeUtils.unescapeHtml4(items.get(position).getTraduccionTitulo()));
                        // Picking an option applies at once, with no confirm button: the value at
                        // that index is stored, the list is saved, the label shows the option's
                        // name and the dialog closes.
                        builder.setSingleChoiceItems(listNameItemsFilter, itemChecked, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int pos) {
                                        String selectedName="";
                                        String selectedValue="";
                                        for (int i = 0; i < listNameItemsFilter.length; i++) {
                                            if (pos == i) {
                                                selectedName = listNameItemsFilter[i].toString();
                                                selectedValue = listValueItemsFilter[i].toString();
                                                break;
                                            }
                                        }

                                        Utilidades.setValueListInFilter(items.get(position).getNombre(), selectedValue, filters);
                                        String json_filters = gson.toJson(filters);
                                        Utilidades.putSettingsSharedPreferences("filters", json_filters, ctx);
                                        holder_for_lista.range.setText(selectedName);
                                        dialog.cancel();
                                    }
                                });

                        // Cancel only closes the dialog. `filters` is not touched.
                        builder.setNegativeButton(ctx.getResources().getString(R.string.txt_button_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                });
                break;

            case 3:

                // First use of a multi-choice layout. It inflates the single-choice layout and
                // keeps the same three children.
                if (convertView== null) {
                    convertView = vi.inflate(R.layout.item_type_list_filters, null);
                    holder_for_lista_multichoice = new ViewHolderForTypeListaMultiChoice();
                    holder_for_lista_multichoice.name = (TextView) convertView.findViewById(R.id.name_filter);
                    holder_for_lista_multichoice.range = (TextView) convertView.findViewById(R.id.range_filter);
                    holder_for_lista_multichoice.item = (RelativeLayout) convertView.findViewById(R.id.item_relative_layout);
                    convertView.setTag(holder_for_lista_multichoice);
                } else {
                    holder_for_lista_multichoice = (ViewHolderForTypeListaMultiChoice) convertView.getTag();
                }

                // Title shown after unescaping HTML entities. The dialog later reads its title
                // back from this view.
                holder_for_lista_multichoice.name.setText(StringEscapeUtils.unescapeHtml4(items.get(position).getTraduccionTitulo()));
                final CharSequence[] listNameItemsFilter = Utilidades.loadNameItemsFilter(items.get(position).getLista());
                final CharSequence[] listValueItemsFilter = Utilidades.loadValueItemsFilter(items.get(position).getLista());
                String selectedName = "";
                String selectedValue = "";

                // Unlike the other row types, binding here writes to `filters` and preferences.
                // Each time the row is shown, the saved value is rebuilt from the option arrays
                // and saved again.
                Filter filter_lista_multi_choice = Utilidades.getFilter(filters, items.get(position).getNombre());

                if(filter_lista_multi_choice!=null){
                    // Saved values map to one flag per option, and the checked ones are joined
                    // with commas. For example, options with values A, B and C and flags for A and
                    // C give the value "A,C" and a label of their two names. When every flag or no
                    // flag is set, the label shows "any".
                    if(!filter_lista_multi_choice.getValor().isEmpty()){
                        boolean itemsChecked[] = Utilidades.loadItemsCheckedFilter(listValueItemsFilter, filter_lista_multi_choice.getValor());

                        for (int i = 0; i < listNameItemsFilter .length; i++) {
                            if (itemsChecked[i]) {
                                selectedName = selectedName + listNameItemsFilter[i] + ",";
                                selectedValue = selectedValue + listValueItemsFilter[i] + ",";
                            }
                        }

                        if (selectedName.length() > 0 && !Utilidades.isAllItemsChecked(itemsChecked)) {
                            selectedName = selectedName.substring(0, selectedName.length() - 1);
                            selectedValue = selectedValue.substring(0, selectedValue.length() - 1);
                            holder_for_lista_multichoice.range.setText(selectedName);
                        }else
                            holder_for_lista_multichoice.range.setText(ctx.getResources().getString(R.string.txt_filter_value_any));

                        // Writes back the value joined above, so the saved entry follows the
                        // current option list.
                        Utilidades.setValueListInFilter(items.get(position).getNombre(), selectedValue, filters);
                        String json_filters = gson.toJson(filters);
                        Utilidades.putSettingsSharedPreferences("filters", json_filters, ctx);

                    }else{
                        // An empty saved value is replaced by every option value joined with
                        // commas. For example, values 1, 2 and 3 give "1,2,3", so "nothing chosen"
                        // is stored as the full set.
                        for (int i = 0; i < listNameItemsFilter.length; i++) {
                            selectedName = selectedName + listNameItemsFilter[i] + ",";
                            selectedValue = selectedValue + listValueItemsFilter[i] + ",";
                        }

                        if (selectedName.length() > 0) {
                            selectedName.substring(0, selectedName.length() - 1);
                            selectedValue = selectedValue.substring(0, selectedValue.length() - 1);
                        }
                        Utilidades.setValueListInFilter(items.get(position).getNombre(), selectedValue, filters);
                        String json_filters = gson.toJson(filters);
                        Utilidades.putSettingsSharedPreferences("filters", json_filters, ctx);
                    }

                }else {
                    // No saved entry: every option value is joined the same way and stored under
                    // this filter's name, so the row has an entry from its first binding on.
                    for (int i = 0; i < listNameItemsFilter.length; i++) {
                        selectedName = selectedName + listNameItemsFilter[i] + ",";
                        selectedValue = selectedValue + listValueItemsFilter[i] + ",";
                    }

                    if (selectedName.length() > 0){
                        selectedName.substring(0, selectedName.length() - 1);
                        selectedValue = selectedValue.substring(0, selectedValue.length() - 1);
                    }
                    Utilidades.setValueListInFilter(items.get(position).getNombre(), selectedValue, filters);
                    String json_filters = gson.toJson(filters);
                    Utilidades.putSettingsSharedPreferences("filters", json_filters, ctx);
                }


                // Checked flags are rebuilt from `filters` at click time. With no saved entry, a
                // new array of `false` flags is used, one per option.
                holder_for_lista_multichoice.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final CharSequence[] listNameItemsFilter = Utilidades.loadNameItemsFilter(items.get(position).getLista());
                        final CharSequence[] listValueItemsFilter = Utilidades.loadValueItemsFilter(items.get(position).getLista());

                        boolean itemsChecked[];
                        Filter filter_lista_multi_choice = Utilidades.getFilter(filters, items.get(position).getNombre());
                        if(filter_lista_multi_choice != null){
                            itemsChecked = Utilidades.loadItemsCheckedFilter(listValueItemsFilter,filter_lista_multi_choice.getValor());
                        }else {
                            itemsChecked = new boolean[listNameItemsFilter.length];
                        }

                        // A full selection is stored for "any", so all flags are cleared and the
                        // dialog opens with nothing ticked instead of everything.
                        if(Utilidades.isAllItemsChecked(itemsChecked)){
                            Utilidades.resetAllItemsCheck(itemsChecked);
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setTitle(holder_for_lista_multichoice.name.getText().toString());
                        // The same array is given to the dialog and updated by the toggle
                        // listener, so it holds the user's ticks when Accept is pressed.
                        final boolean[] checkedItems = itemsChecked;
                        builder.setMultiChoiceItems(listNameItemsFilter, itemsChecked, new DialogInterface.OnMultiChoiceClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                checkedItems[which] = isChecked;
                            }
                        });

                        // Accept joins the ticked names and values. Some but not all ticked: the
                        // trailing comma is removed and the names are shown. For example, ticking
                        // the first two of three options stores their two values joined by a
                        // comma. None or all ticked: the label shows "any" and every option value
                        // is stored.
                        builder.setPositiveButton(ctx.getResources().getString(R.string.txt_button_accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String selectedName = "";
                                String selectedValue = "";

                                for (int i = 0; i < listNameItemsFilter.length; i++) {
                                    if (checkedItems[i]) {
                                        selectedName = selectedName + listNameItemsFilter[i] + ",";
                                        selectedValue = selectedValue + listValueItemsFilter[i] + ",";
                                    }
                                }

                                if (selectedName.length() > 0 && !Utilidades.isAllItemsChecked(checkedItems) ) {
                                    selectedName = selectedName.substring(0, selectedName.length() - 1);
                                    selectedValue = selectedValue.substring(0, selectedValue.length() - 1);
                                    holder_for_lista_multichoice.range.setText(selectedName);
                                } else {
                                    holder_for_lista_multichoice.range.setText(ctx.getResources().getString(R.string.txt_filter_value_any));
                                    // Ninguno o todos marcados: se guardan todos los valores una sola vez
                                    selectedName = "";
                                    selectedValue = "";
                                    for (int i = 0; i < listNameItemsFilter.length; i++) {
                                        selectedName = selectedName + listNameItemsFilter[i] + ",";
                                        selectedValue = selectedValue + listValueItemsFilter[i] + ",";
                                    }

                                    if (selectedName.length() > 0){
                                        selectedName.substring(0, selectedName.length() - 1);
                                        selectedValue = selectedValue.substring(0, selectedValue.length() - 1);
                                    }
                                }

                                // Saved only on Accept, so ticks in a dialog that is cancelled
                                // never reach `filters`.
                                Utilidades.setValueListInFilter(items.get(position).getNombre(), selectedValue, filters);
                                String json_filters = gson.toJson(filters);
                                Utilidades.putSettingsSharedPreferences("filters", json_filters, ctx);
                            }
                        });

                        // Cancel only closes the dialog. `filters` is written only by the Accept
                        // handler above.
                        builder.setNegativeButton(ctx.getResources().getString(R.string.txt_button_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                });
                break;

            case 4:

                // First use of a checkbox layout: inflate and keep the title and the checkbox in
                // the tag.
                if(convertView == null){
                    convertView = vi.inflate(R.layout.item_type_check_filters, null);
                    holder_for_check= new ViewHolderForTypeCheck();
                    holder_for_check.name = (TextView) convertView.findViewById(R.id.name_filter);
                    holder_for_check.checkbox = (CheckBox) convertView.findViewById(R.id.check);
                    convertView.setTag(holder_for_check);

                }else{
                    holder_for_check = (ViewHolderForTypeCheck) convertView.getTag();
                }

                // Title shown after unescaping HTML entities.
                holder_for_check.name.setText(StringEscapeUtils.unescapeHtml4(items.get(position).getTraduccionTitulo()));

                // Looks up the saved entry by name. The checkbox is ticked only when an entry
                // exists and its value is neither null nor empty.
                Filter filter_check = Utilidades.getFilter(filters, items.get(position).getNombre());

                // Detach the old listener before `setChecked`. A recycled checkbox still carries
                // the previous row's listener, which would otherwise fire during binding and
                // overwrite that row's filter.
                holder_for_check.checkbox.setOnCheckedChangeListener(null);
                    // Restore the checked state from the saved entry, with no listener attached.
                    if(filter_check!=null){
                            if(filter_check.getValor()!= null && !filter_check.getValor().isEmpty())
                                holder_for_check.checkbox.setChecked(true);
                            else
                                holder_for_check.checkbox.setChecked(false);
                    }else
                        holder_for_check.checkbox.setChecked(false);

                // Attached after the state is restored, so only user toggles reach it.
                holder_for_check.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Ticked stores "1" and unticked stores "", which binding later reads back
                        // as unchecked.
                        if(isChecked)
                            Utilidades.setValueListInFilter(items.get(position).getNombre(), "1",filters);
                        else
                            Utilidades.setValueListInFilter(items.get(position).getNombre(), "",filters);

                        // The whole list is saved after each toggle.
                        String json_filters = gson.toJson(filters);
                        Utilidades.putSettingsSharedPreferences("filters", json_filters, ctx);
                    }
                });
                break;

            }

        // Returns the newly inflated view or the recycled one, now bound to this position.
        return convertView;
    }
}
