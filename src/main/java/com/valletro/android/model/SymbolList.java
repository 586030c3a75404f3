/*
 * Turns a semicolon-separated line into a list of symbols, prefixed by a fixed "+0" entry when the
 * line yields any token. parseSymbols can be called again to replace the list contents.
 */
package com.valletro.android.model;

import com.valletro.util.CountableCursor;
import com.valletro.util.CursorFactory;
import java.util.List;
import java.util.Vector;

public class SymbolList
{
	private List<String> symbols;
	private boolean loaded;

	public SymbolList(String data)
	{
		loaded = false;
		symbols = new Vector<String>();
		parseSymbols(data);
	}
	
	public List<String> getSymbols()
	{
		return symbols;
	}
	
	public void parseSymbols(String line)
	{
		setLoaded(true);
		// Clearing empties the same Vector rather than replacing it, so a list obtained earlier
		// from getSymbols shows the new contents.
		symbols.clear();

		CountableCursor cursor = CursorFactory.create(line, ";");

		// "+0" is added whenever the cursor has a token, even if every token is then filtered out;
		// for example, "0;+" yields just ["+0"].
		if (cursor.hasMore())
		{
			symbols.add("+0");
		}
		
		while (cursor.hasMore())
		{
			String symbol = cursor.next();
			if (symbol != null && !symbol.equals("+") && !symbol.equals("-")
					&& !symbol.equals("") && !symbol.equals("0"))
			{
				symbols.add(symbol);
			}
		}	
	}

	public void setLoaded(boolean loaded)
	{
		this.loaded = loaded;
	}

	public boolean isLoaded()
	{
		return loaded;
	}
}
