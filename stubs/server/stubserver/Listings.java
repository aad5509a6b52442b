/*
 * Stand-in for the listings web services ({host}/mobileWebServices/...), part of the stand-in server
 * (StubServer). Countries, places, filter definitions and adverts come from data/; the searches, alerts
 * and users the app sends are kept in memory.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Listings {

	static final int RESULTS_PER_PAGE = 10;
	static final String[] LOCATION_FILTERS = { "PROVINCIA", "POBLACION", "DISTRITO" };

	static class Answer {
		final int status;
		final JSONObject json;

		Answer(int status, JSONObject json) {
			this.status = status;
			this.json = json;
		}
	}

	int minVersion = 0;

	private final JSONObject site;
	private final List<JSONObject> adverts = new ArrayList<JSONObject>();
	// "PROVINCIA:madrid" -> "Madrid"
	private final Map<String, String> placeNames = new HashMap<String, String>();
	private final List<JSONObject> searches = new ArrayList<JSONObject>();
	private final List<JSONObject> alerts = new ArrayList<JSONObject>();
	private final Map<String, String> users = new HashMap<String, String>();
	private final Map<String, Boolean> notifications = new HashMap<String, Boolean>();
	private int lastIdAcceso = 0;

	Listings(String siteJson, String advertsJson) throws JSONException {
		site = new JSONObject(siteJson);
		JSONArray all = new JSONArray(advertsJson);
		for (int i = 0; i < all.length(); i++)
			adverts.add(all.getJSONObject(i));
		JSONArray provinces = site.getJSONArray("provincias");
		for (int i = 0; i < provinces.length(); i++) {
			JSONObject province = provinces.getJSONObject(i);
			placeNames.put("PROVINCIA:" + province.getString("valorParaFiltro"), province.getString("nombreTraducido"));
			for (JSONObject town : list(province.getJSONArray("poblaciones"))) {
				placeNames.put("POBLACION:" + town.getString("valorParaFiltro"), town.getString("nombreTraducido"));
				for (JSONObject district : list(town.optJSONArray("distritos")))
					placeNames.put("DISTRITO:" + district.getString("valorParaFiltro"), district.getString("nombreTraducido"));
			}
		}
	}

	synchronized void reset() {
		searches.clear();
		alerts.clear();
		users.clear();
		notifications.clear();
		minVersion = 0;
	}

	/** The alerts stored, oldest first. */
	public synchronized List<JSONObject> alerts() {
		return new ArrayList<JSONObject>(alerts);
	}

	/** The searches recorded for lastSearches, oldest first. */
	public synchronized List<JSONObject> searches() {
		return new ArrayList<JSONObject>(searches);
	}

	/** Whether the user asked for notifications; null if never said. */
	public synchronized Boolean notifications(String idUsuario) {
		return notifications.get(idUsuario);
	}

	synchronized Answer answer(String service, JSONObject request, String host) throws JSONException {
		switch (service) {
		case "countries":
			return ok(countries(host));
		case "pageProperties":
			return ok(pageProperties(request));
		case "lastSearches":
			return ok(lastSearches(request));
		case "filtros":
			return ok(filters(request));
		case "ubicacion":
			return ok(location(request));
		case "search":
			return ok(search(request, host));
		case "manageRecentSearches":
			return manageRecentSearches(request);
		case "alerta":
			return alert(request);
		default:
			return new Answer(404, new JSONObject().put("message", "Unknown service " + service));
		}
	}

	private static Answer ok(JSONObject json) throws JSONException {
		return new Answer(200, json.put("response", "OK"));
	}

	//**********************************************************************************************
	// countries, page properties, last searches
	//**********************************************************************************************

	private JSONObject countries(String host) throws JSONException {
		JSONArray paises = new JSONArray();
		for (JSONObject country : list(site.getJSONArray("paises")))
			paises.put(new JSONObject().put("idPais", country.getInt("idPais")).put("nombre", country.getString("nombre"))
					.put("locale", country.getString("locale")).put("host", host));
		return new JSONObject().put("paises", paises);
	}

	private JSONObject country(String key, Object value) throws JSONException {
		for (JSONObject country : list(site.getJSONArray("paises"))) {
			if (String.valueOf(country.get(key)).equals(String.valueOf(value)))
				return country;
		}
		return site.getJSONArray("paises").getJSONObject(0);
	}

	private JSONObject pageProperties(JSONObject request) throws JSONException {
		JSONObject country = country("idPais", request.opt("idPais"));
		String uniqueId = request.isNull("uniqueId") ? "" : request.getString("uniqueId");
		if (!users.containsKey(uniqueId))
			users.put(uniqueId, String.valueOf(users.size() + 1));
		boolean acceso = request.optInt("androidVersionCode", 0) >= minVersion;
		JSONObject answer = new JSONObject()
				.put("pageProperties", new JSONObject().put("tieneCabecera", true)
						.put("tieneBannerDestacados", country.optInt("numDestacados") > 0).put("cabeceraMovil", false)
						.put("bannerDestacadosMovil", false).put("numDestacados", country.opt("numDestacados")))
				.put("idUsuario", users.get(uniqueId)).put("acceso", String.valueOf(acceso))
				.put("gAnalyticsUACode", country.getString("gAnalyticsUACode"))
				.put("gAdsenseChannelId", country.getString("gAdsenseChannelId"));
		if (!acceso)
			answer.put("accesoMsg", "This version of the app is no longer supported. Please update it to go on searching.");
		return answer;
	}

	private JSONObject lastSearches(JSONObject request) throws JSONException {
		JSONArray ultimas = new JSONArray();
		for (int i = searches.size() - 1; i >= 0; i--) {
			JSONObject search = searches.get(i);
			if (search.getString("idUsuario").equals(request.optString("idUsuario"))
					&& search.getString("locale").equals(request.optString("localeContenido"))) {
				ultimas.put(new JSONObject().put("idAcceso", search.getInt("idAcceso")).put("texto", search.getString("texto"))
						.put("tipoBusqueda", search.getString("tipoBusqueda")).put("timeAgo", timeAgo(search.getLong("time")))
						.put("description", (name("TIPO_OPERACION", filterValue(search.getJSONArray("filtros"), "TIPO_OPERACION")) + " "
								+ name("TIPO_VIVIENDA", filterValue(search.getJSONArray("filtros"), "TIPO_VIVIENDA"))).trim()));
			}
		}
		return new JSONObject().put("ultimasBusquedas", ultimas);
	}

	private static String timeAgo(long time) {
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1)
			return "just now";
		if (minutes < 60)
			return minutes + " min ago";
		if (minutes < 24 * 60)
			return minutes / 60 + " h ago";
		return minutes / (24 * 60) + " days ago";
	}

	//**********************************************************************************************
	// filters and places
	//**********************************************************************************************

	private JSONObject filters(JSONObject request) throws JSONException {
		JSONObject country = country("locale", request.opt("localeContenido"));
		JSONObject answer = new JSONObject().put("simboloMoneda", country.getString("simboloMoneda"))
				.put("simboloSuperficie", country.getString("simboloSuperficie"));
		JSONObject definitions = site.getJSONObject("filtros");
		if (request.optBoolean("inicial")) {
			JSONArray provinces = new JSONArray();
			for (JSONObject province : list(site.getJSONArray("provincias"))) {
				if (province.getInt("pais") == country.getInt("idPais"))
					provinces.put(typeResult(province));
			}
			return answer.put("filtros", new JSONArray()
					.put(filter("TIPO_OPERACION", definitions.getJSONArray("TIPO_OPERACION"), ""))
					.put(filter("TIPO_VIVIENDA", definitions.getJSONArray("TIPO_VIVIENDA"),
							definitions.getJSONArray("TIPO_VIVIENDA").getJSONObject(0).getString("valorParaFiltro")))
					.put(filter("PROVINCIA", provinces, ""))
					.put(filter("ORDENACION", definitions.getJSONArray("ORDENACION"), "")));
		}
		if (request.has("idAcceso")) {
			JSONObject search = recorded(request.getInt("idAcceso"));
			if (search != null && search.getJSONArray("filtros").length() > 0)
				return answer.put("filtros", search.getJSONArray("filtros"));
			request = search != null ? new JSONObject().put("valorTipoOperacion", filterValue(search.getJSONArray("filtros"), "TIPO_OPERACION")) : new JSONObject();
		}
		// hidden filters (idOrden -1) carry what was asked for; the others are drawn empty
		String operation = request.optString("valorTipoOperacion", "");
		JSONArray filtros = new JSONArray()
				.put(filter("TIPO_OPERACION", definitions.getJSONArray("TIPO_OPERACION"), operation))
				.put(filter("TIPO_VIVIENDA", definitions.getJSONArray("TIPO_VIVIENDA"), request.optString("valorTipoVivienda", "")))
				.put(filter("PROVINCIA", null, request.optString("valorProvincia", "")))
				.put(filter("POBLACION", null, request.optString("valorPoblacion", "")))
				.put(filter("DISTRITO", null, request.optString("valorDistrito", "")))
				.put(filter("ORDENACION", definitions.getJSONArray("ORDENACION"), ""));
		for (JSONObject definition : list(definitions.getJSONArray("caracteristicas"))) {
			JSONObject feature = new JSONObject(definition.toString()).put("valor", "");
			JSONObject rango = (JSONObject) feature.remove("rangoAlquiler");
			if (rango != null && operation.equals("2"))
				feature.put("rango", rango);
			filtros.put(feature);
		}
		return answer.put("filtros", filtros);
	}

	private static JSONObject filter(String nombre, JSONArray lista, String valor) throws JSONException {
		JSONObject filter = new JSONObject().put("tipo", "LISTA").put("nombre", nombre).put("valor", valor).put("idOrden", -1);
		return lista != null ? filter.put("lista", lista) : filter;
	}

	private static JSONObject typeResult(JSONObject place) throws JSONException {
		return new JSONObject().put("valorParaFiltro", place.getString("valorParaFiltro"))
				.put("nombreTraducido", place.getString("nombreTraducido"));
	}

	private JSONObject location(JSONObject request) throws JSONException {
		JSONObject province = place(site.getJSONArray("provincias"), request.optString("valorProvincia"));
		JSONArray towns = province != null ? province.getJSONArray("poblaciones") : new JSONArray();
		if (!request.has("valorPoblacion"))
			return new JSONObject().put("poblaciones", places("POBLACION", towns));
		JSONObject town = place(towns, request.getString("valorPoblacion"));
		return new JSONObject().put("distritos", places("DISTRITO", town != null ? town.optJSONArray("distritos") : null));
	}

	// a town without districts answers no lista
	private static JSONObject places(String nombre, JSONArray found) throws JSONException {
		JSONObject answer = new JSONObject().put("nombre", nombre);
		if (found != null && found.length() > 0) {
			JSONArray lista = new JSONArray();
			for (JSONObject place : list(found))
				lista.put(typeResult(place));
			answer.put("lista", lista);
		}
		return answer;
	}

	// by value or by name, ignoring case and accents
	private static JSONObject place(JSONArray places, String valueOrName) throws JSONException {
		for (JSONObject place : list(places)) {
			if (same(place.getString("valorParaFiltro"), valueOrName) || same(place.getString("nombreTraducido"), valueOrName))
				return place;
		}
		return null;
	}

	//**********************************************************************************************
	// search
	//**********************************************************************************************

	private JSONObject search(JSONObject request, String host) throws JSONException {
		JSONObject country = country("locale", request.opt("localeContenido"));
		JSONArray coordenada = request.optJSONArray("coordenada");
		double[] center = coordenada != null ? new double[] { coordenada.getDouble(0), coordenada.getDouble(1) } : null;
		double radio = request.isNull("radio") ? 5 : Double.parseDouble(request.getString("radio"));
		JSONArray filtros = request.optJSONArray("filtros") != null ? request.optJSONArray("filtros") : new JSONArray();
		String busqueda = request.optString("busqueda", "");

		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject advert : adverts) {
			if (advert.getInt("pais") == country.getInt("idPais") && (center == null || distance(center, advert) <= radio)
					&& (center != null || matchesText(advert, busqueda)) && matchesFilters(advert, filtros))
				found.add(advert);
		}
		sort(found, filterValue(filtros, "ORDENACION"), center);

		int page = Integer.parseInt(request.optString("numPagina", "1"));
		JSONArray anuncios = new JSONArray();
		for (int i = (page - 1) * RESULTS_PER_PAGE; i >= 0 && i < Math.min(found.size(), page * RESULTS_PER_PAGE); i++)
			anuncios.put(advert(found.get(i), country, request.optString("idUsuario"), host));

		String texto = busqueda;
		if (center != null) {
			JSONObject nearest = null;
			for (JSONObject advert : adverts) {
				if (advert.getInt("pais") == country.getInt("idPais") && (nearest == null || distance(center, advert) < distance(center, nearest)))
					nearest = advert;
			}
			texto = new JSONArray().put(coordenada.getString(0)).put(coordenada.getString(1)) + "###&&&"
					+ placeNames.get("POBLACION:" + nearest.getString("POBLACION"));
		}
		if (request.optInt("primerAcceso") == 1 && page == 1) {
			searches.add(new JSONObject().put("idAcceso", ++lastIdAcceso).put("idUsuario", request.optString("idUsuario"))
					.put("locale", country.getString("locale")).put("tipoBusqueda", request.optString("tipoBusqueda"))
					.put("texto", texto).put("filtros", filtros).put("time", System.currentTimeMillis()));
		}
		String adsense = name("TIPO_OPERACION", filterValue(filtros, "TIPO_OPERACION")) + " "
				+ name("TIPO_VIVIENDA", filterValue(filtros, "TIPO_VIVIENDA")) + " " + (center != null ? texto.split("###&&&")[1] : busqueda.replace("-", " "));
		return new JSONObject().put("anuncios", anuncios).put("numResultadosEncontrados", found.size())
				.put("numResultadosPorPagina", RESULTS_PER_PAGE).put("simboloMoneda", country.getString("simboloMoneda"))
				.put("simboloSuperficie", country.getString("simboloSuperficie")).put("textoFiltradoAdsense", texto)
				.put("cadenaAdsense", adsense.trim().replaceAll(" +", " "))
				.put("trackingClickDesdeApp", country.getBoolean("trackingClickDesdeApp"));
	}

	// every word of the text (three letters or more) is in the advert's title, type or place
	private boolean matchesText(JSONObject advert, String busqueda) throws JSONException {
		String text = normalize(advert.getString("titulo") + " " + advert.getString("TIPO_VIVIENDA") + " "
				+ name("TIPO_VIVIENDA", advert.getString("TIPO_VIVIENDA")) + " " + name("TIPO_OPERACION", advert.getString("TIPO_OPERACION")));
		for (String filter : LOCATION_FILTERS)
			text += " " + normalize(advert.getString(filter) + " " + placeNames.get(filter + ":" + advert.getString(filter)));
		for (String word : normalize(busqueda).split("[^a-z0-9]+")) {
			if (word.length() >= 3 && !text.contains(word))
				return false;
		}
		return true;
	}

	private boolean matchesFilters(JSONObject advert, JSONArray filtros) throws JSONException {
		for (JSONObject filter : list(filtros)) {
			String nombre = filter.optString("nombre");
			String valor = filter.optString("valor", "");
			JSONObject rango = filter.optJSONObject("rango");
			String minimo = rango != null ? rango.optString("rangoMinimo", "") : "";
			String maximo = rango != null ? rango.optString("rangoMaximo", "") : "";
			if (nombre.equals("ORDENACION"))
				continue;
			if (!minimo.isEmpty() || !maximo.isEmpty()) {
				double value = advert.optDouble(nombre, 0);
				if ((!minimo.isEmpty() && value < Double.parseDouble(minimo)) || (!maximo.isEmpty() && value > Double.parseDouble(maximo)))
					return false;
			} else if (valor.isEmpty()) {
				continue;
			} else if (Arrays.asList(LOCATION_FILTERS).contains(nombre)) {
				String place = advert.optString(nombre);
				if (!same(place, valor) && !same(placeNames.get(nombre + ":" + place), valor))
					return false;
			} else if (filter.optString("tipo").equals("LISTA_MULTICHOICE")) {
				Set<String> checked = new HashSet<String>(Arrays.asList(valor.split(",")));
				boolean all = true;
				for (JSONObject item : list(filter.optJSONArray("lista")))
					all &= checked.contains(item.getString("valorParaFiltro"));
				if (!all && !checked.contains(advert.optString(nombre)))
					return false;
			} else if (!valor.equalsIgnoreCase(advert.optString(nombre))) {
				return false;
			}
		}
		return true;
	}

	private static void sort(List<JSONObject> found, String order, double[] center) throws JSONException {
		final Map<JSONObject, Double> keys = new HashMap<JSONObject, Double>();
		for (JSONObject advert : found) {
			if (order.equals("precio-asc") || order.equals("precio-desc"))
				keys.put(advert, advert.getDouble("PRECIO") * (order.equals("precio-asc") ? 1 : -1));
			else if (order.equals("fecha"))
				keys.put(advert, -Double.parseDouble(advert.getString("fecha").replace("-", "")));
			else if (center != null)
				keys.put(advert, distance(center, advert));
			else
				keys.put(advert, advert.getBoolean("destacado") ? 0.0 : 1.0);
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(keys.get(a), keys.get(b));
			}
		});
	}

	private JSONObject advert(JSONObject advert, JSONObject country, String idUsuario, String host) throws JSONException {
		int id = advert.getInt("idAnuncio");
		String district = placeNames.get("DISTRITO:" + advert.getString("DISTRITO"));
		JSONObject click = country.getJSONObject("gaClick");
		return new JSONObject().put("idCliente", advert.getString("cliente").hashCode() & 0xFFFF)
				.put("nombreCliente", advert.getString("cliente")).put("idAnuncio", id).put("titulo", advert.getString("titulo"))
				.put("precio", advert.getInt("PRECIO")).put("precioAnterior", advert.getInt("precioAnterior"))
				.put("numMultimedias", advert.getInt("numMultimedias")).put("estado", name("ESTADO", advert.getString("ESTADO")))
				.put("coordenada", new JSONArray().put(String.valueOf(advert.getDouble("lat"))).put(String.valueOf(advert.getDouble("lon"))))
				.put("href", "https://" + host + "/anuncio/" + id).put("urlFoto", "https://" + host + "/foto/" + id + ".png")
				.put("descripcion1", advert.getInt("HABITACIONES") + " bedrooms · " + advert.getInt("SUPERFICIE") + " " + country.getString("simboloSuperficie"))
				.put("descripcion2", (district != null ? district + ", " : "") + placeNames.get("POBLACION:" + advert.getString("POBLACION"))
						+ ", " + placeNames.get("PROVINCIA:" + advert.getString("PROVINCIA")))
				.put("descripcion3", name("TIPO_VIVIENDA", advert.getString("TIPO_VIVIENDA")))
				.put("destacado", String.valueOf(advert.getBoolean("destacado")))
				.put("gaProductId", String.valueOf(id)).put("gaProductName", advert.getString("titulo"))
				.put("gaProductCategory", name("TIPO_OPERACION", advert.getString("TIPO_OPERACION")) + "/" + name("TIPO_VIVIENDA", advert.getString("TIPO_VIVIENDA")))
				.put("gaProductPrice", advert.getInt("PRECIO")).put("gaProductQuantity", 1)
				.put("gaProductActionTransactionId", idUsuario + "-" + id).put("gaProductActionAffiliation", advert.getString("cliente"))
				.put("gaProductActionRevenue", click.getDouble("revenue")).put("gaProductActionTax", click.getDouble("tax"))
				.put("gaProductActionShipping", click.getDouble("shipping"));
	}

	/** The advert's page that the app's web view opens. */
	synchronized String advertPage(int id, String host) throws JSONException {
		for (JSONObject advert : adverts) {
			if (advert.getInt("idAnuncio") == id) {
				JSONObject country = country("idPais", advert.get("pais"));
				JSONObject shown = advert(advert, country, "", host);
				return "<html><head><title>" + shown.getString("titulo") + "</title></head><body><h1>" + shown.getString("titulo")
						+ "</h1><img src=\"" + shown.getString("urlFoto") + "\"/><p>" + shown.getInt("precio") + " " + country.getString("simboloMoneda")
						+ "</p><p>" + shown.getString("descripcion1") + "</p><p>" + shown.getString("descripcion2") + "</p><p>"
						+ shown.getString("nombreCliente") + "</p></body></html>";
			}
		}
		return null;
	}

	//**********************************************************************************************
	// notifications, history and alerts
	//**********************************************************************************************

	private Answer manageRecentSearches(JSONObject request) throws JSONException {
		String idUsuario = request.optString("idUsuario");
		String action = request.optString("action");
		if (action.equals("enable") || action.equals("disable")) {
			notifications.put(idUsuario, action.equals("enable"));
		} else if (action.equals("delete")) {
			for (int i = searches.size() - 1; i >= 0; i--) {
				if (searches.get(i).getString("idUsuario").equals(idUsuario))
					searches.remove(i);
			}
		} else {
			return new Answer(400, new JSONObject().put("message", "Unknown action " + action));
		}
		return ok(new JSONObject());
	}

	private Answer alert(JSONObject request) throws JSONException {
		String email = request.optString("email");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			return new Answer(400, new JSONObject().put("message", "The e-mail address " + email + " is not valid"));
		for (JSONObject alert : alerts) {
			if (alert.getString("email").equals(email) && alert.getString("busqueda").equals(request.optString("busqueda")))
				return new Answer(200, new JSONObject().put("response", "KO").put("message", "There is already this alert for " + email));
		}
		alerts.add(new JSONObject().put("email", email).put("busqueda", request.optString("busqueda"))
				.put("tipoBusqueda", request.optString("tipoBusqueda")).put("locale", request.optString("localeContenido")));
		return ok(new JSONObject());
	}

	//**********************************************************************************************
	// helpers
	//**********************************************************************************************

	private JSONObject recorded(int idAcceso) throws JSONException {
		for (JSONObject search : searches) {
			if (search.getInt("idAcceso") == idAcceso)
				return search;
		}
		return null;
	}

	private static String filterValue(JSONArray filtros, String nombre) throws JSONException {
		for (JSONObject filter : list(filtros)) {
			if (nombre.equals(filter.optString("nombre")))
				return filter.optString("valor", "");
		}
		return "";
	}

	// the name of a value of one of the lists in the filter definitions
	private String name(String nombre, String valor) throws JSONException {
		JSONObject definitions = site.getJSONObject("filtros");
		JSONArray lista = definitions.optJSONArray(nombre);
		for (JSONObject definition : list(definitions.getJSONArray("caracteristicas"))) {
			if (definition.getString("nombre").equals(nombre))
				lista = definition.optJSONArray("lista");
		}
		for (JSONObject item : list(lista)) {
			if (item.getString("valorParaFiltro").equals(valor))
				return item.getString("nombreTraducido");
		}
		return "";
	}

	private static double distance(double[] center, JSONObject advert) throws JSONException {
		double dLat = Math.toRadians(advert.getDouble("lat") - center[0]);
		double dLon = Math.toRadians(advert.getDouble("lon") - center[1]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(center[0]))
				* Math.cos(Math.toRadians(advert.getDouble("lat"))) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static boolean same(String a, String b) {
		return a != null && b != null && normalize(a).equals(normalize(b));
	}

	private static String normalize(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	private static List<JSONObject> list(JSONArray array) throws JSONException {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++)
			items.add(array.getJSONObject(i));
		return items;
	}
}
