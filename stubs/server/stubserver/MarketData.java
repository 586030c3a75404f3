/*
 * Stand-in quote server (stubs/server), not part of the app: the made-up market data set it serves,
 * read from market-data.txt (type <TAB> id <TAB> key=value ...).
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public final class MarketData {

	private final Map<String, Map<String, Map<String, String>>> byType = new LinkedHashMap<>();

	public MarketData(Path file) throws IOException {
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\t");
			Map<String, String> row = new LinkedHashMap<>();
			row.put("id", f[1]);
			for (int i = 2; i < f.length; i++) {
				int eq = f[i].indexOf('=');
				row.put(f[i].substring(0, eq), f[i].substring(eq + 1));
			}
			byType.computeIfAbsent(f[0], k -> new LinkedHashMap<>()).put(f[1], row);
		}
	}

	/** The rows of this type, in file order. */
	public java.util.Collection<Map<String, String>> rows(String type) {
		return byType.getOrDefault(type, Map.of()).values();
	}

	/** The row of this type and id, or null. */
	public Map<String, String> get(String type, String id) {
		return byType.getOrDefault(type, Map.of()).get(id);
	}
}
