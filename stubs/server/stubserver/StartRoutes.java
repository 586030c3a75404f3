/*
 * Stand-in quote server (stubs/server), not part of the app: the endpoints the start screens call
 * (StartActivity, EnterpriseLoginActivity, HomeActivity, AlertActivity), each in the format its
 * parser reads, computed from the data set and the request's parameters.
 */
package stubserver;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import stubserver.StubServer.Response;

final class StartRoutes {

	static final String WWW = "www.marketdata.example/apps/data/iphone/";

	static void register(StubServer server) {
		MarketData data = server.data;
		// StartActivity: "versionName|versionCode", no trailing newline (Integer.parseInt reads the code).
		server.route(WWW + "getversion.ashx", r -> {
			Map<String, String> app = data.get("app", r.param("platform", ""));
			return app == null ? Response.NOT_FOUND : Response.text(app.get("versionName") + "|" + app.get("versionCode"));
		});
		// EnterpriseLoginActivity.AppVersionTask (HTTPS, through CONNECT): JSON of the newest version.
		server.route("mob01.broker.example/tradeWebServer/mobileVersion.htm", r -> {
			Map<String, String> app = data.get("app", "android");
			return new Response(200, "application/json", "{\"android_app_version\":\"" + app.get("versionName")
					+ "\",\"playstore_url\":\"" + app.get("store") + "\"}", List.of());
		});
		// EnterpriseLoginActivity via PropertyStore/XmlTagParser: one tag per setting (Version, IP).
		server.route(WWW + "GetAppSetting.ashx", r -> {
			Map<String, String> setting = data.get("setting", r.param("Platform", ""));
			if (setting == null || !"GetUrlVersion".equalsIgnoreCase(r.param("request", ""))) {
				return Response.NOT_FOUND;
			}
			StringBuilder xml = new StringBuilder("<AppSetting>");
			setting.forEach((k, v) -> xml.append(k.equals("id") ? "" : "<" + k + ">" + v + "</" + k + ">"));
			return new Response(200, "text/xml; charset=utf-8", xml.append("</AppSetting>").toString(), List.of());
		});
		// Alert settings per device token. GetDeviceAlert answers "1" for an unknown token, else
		// "0#channel;dividend;appStart;announce;listing;hkexevent;breakingNews", the order AlertActivity
		// reads (StartActivity and HomeActivity read the same seven fields under other names).
		Map<String, String> alerts = new ConcurrentHashMap<>();
		// Alert settings live only in this process's map, so they are lost when the stub server
		// restarts, and a token that was never set answers "1".
		server.route(WWW + "GetDeviceAlert.ashx", r -> Response.text(alerts.getOrDefault(r.param("devicetoken", ""), "1")));
		server.route(WWW + "SetDeviceAlert.ashx", r -> {
			alerts.put(r.param("devicetoken", ""), "0#" + Stream.of("alertChannel", "dividendAlert", "IPOAppStartAlert",
					"IPOAnnounceAlert", "IPOListingAlert", "hkexevent", "breakingnewsalert")
					.map(name -> r.param(name, "0")).collect(Collectors.joining(";")));
			return Response.text("0");
		});
		// StartActivity's hidden WebView loads the ad zone (230 en, 229 sc, 228 tc) and then reads the
		// cookie that the ad host set.
		server.route("hkg1.marketdata.example/ad/delivery/ajs_html.php", r -> {
			Map<String, String> ad = data.get("ad", r.param("zoneid", ""));
			return ad == null ? Response.NOT_FOUND : new Response(200, "text/html; charset=utf-8",
					"<html><body><a href=\"" + ad.get("link") + "\">" + ad.get("text") + "</a></body></html>",
					List.of("Set-Cookie: OAID=" + UUID.randomUUID().toString().replace("-", "")
							+ "; Path=/; Max-Age=31536000"));
		});
		// HomeActivity's trade tab info entries (res/xml/enterprise_config.xml): the broker's pages
		// info/<page>_<lang>.html, shown in EnterpriseInfoActivity's WebView.
		for (Map<String, String> info : data.rows("info")) {
			for (String lang : new String[] { "en", "sc", "tc" }) {
				server.route("mob01.broker.example/info/" + info.get("id") + "_" + lang + ".html", r -> new Response(200,
						"text/html; charset=utf-8", "<html><body>" + info.get("text." + lang) + "</body></html>", List.of()));
			}
		}
	}
}
