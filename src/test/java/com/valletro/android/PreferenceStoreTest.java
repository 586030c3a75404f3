package com.valletro.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.valletro.android.model.AppSettings;
import com.valletro.android.model.GridData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

	@Test
	public void settingsSurviveSaveAndLoad() {
		Context context = RuntimeEnvironment.getApplication();
		AppSettings settings = PreferenceStore.loadAppSettings(context);
		// -1 sends the first run to the theme and up/down colour screens.
		assertEquals(-1, settings.getTheme());
		assertEquals(-1, settings.getUpDownColor());
		assertEquals(388, settings.getCacheSize());

		settings.setTheme(1);
		settings.setColorScheme(1);
		settings.setLanguage(2);
		settings.setDisplayMode(3);
		settings.setCacheSize(5);
		PreferenceStore.saveTheme(context, settings);
		PreferenceStore.saveUpDownColor(context, settings);
		PreferenceStore.saveLanguage(context, settings);
		PreferenceStore.saveTeletextTab(context, settings);
		PreferenceStore.saveLatestDualQuote(context, settings);

		settings = PreferenceStore.loadAppSettings(context);
		assertEquals(1, settings.getTheme());
		assertEquals(1, settings.getUpDownColor());
		assertEquals(2, settings.getLanguage());
		assertEquals(3, settings.getDisplayMode());
		assertEquals(5, settings.getCacheSize());
	}

	@Test
	public void chartSubTypesKeepTheirOwnKeys() {
		Context context = RuntimeEnvironment.getApplication();
		GridData grid = PreferenceStore.loadChartSettings(context);
		grid.setRowCount(7);
		grid.setColumnCount(8);
		grid.setFontSize(4);
		grid.setChartType(5);
		PreferenceStore.saveChartSettings(context, grid);

		grid = PreferenceStore.loadChartSettings(context);
		assertEquals(7, grid.getRowCount());
		assertEquals(8, grid.getColumnCount());
		assertEquals(4, grid.getFontSize());
		assertEquals(5, grid.getCellHeight());
	}
}
