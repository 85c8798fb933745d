/*
 * Checks SQLiteProviderCommon and DataProvider against real SQLite tables and shared preferences
 * on Robolectric, getting the provider through providerFactory on every call. Each database test
 * first caches a user with id 7 in DataCache, then creates the tables, then reads back what it
 * wrote.
 */
package com.quarizo.microinfo.dataprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import com.quarizo.microinfo.cache.DataCache;
import com.quarizo.microinfo.entity.InfoState;
import com.quarizo.microinfo.entity.StocksForSbEntity;
import com.quarizo.microinfo.entity.UserEntity;
import com.quarizo.microinfo.utils.Utils;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The read-state store and the preferences, as the app uses them. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	/**
	 * Builds an InfoState with only an id and a read flag set.
	 */
	private static InfoState state(int id, int read) {
		InfoState s = new InfoState();
		s.setId(id);
		s.setIsRead(read);
		return s;
	}

	@Test
	public void readStatesSurviveTheLoginsTableCreationAndAreReplacedWhole() {
		Context c = RuntimeEnvironment.getApplication();
		UserEntity user = new UserEntity();
		user.setId(7);
		DataCache.getInstance().user = user;
		// every login creates the tables again
		SQLiteProviderCommon.providerFactory(c).createAllTable();
		// A second create must neither fail nor leave rows behind. The delete right after it
		// returns false because the table is empty.
		SQLiteProviderCommon.providerFactory(c).createAllTable();
		assertFalse(SQLiteProviderCommon.providerFactory(c).deleteInfoState());

		SQLiteProviderCommon.providerFactory(c).addInfoState(Arrays.asList(state(3, 1), state(5, 0)));
		List<InfoState> states = SQLiteProviderCommon.providerFactory(c).getInfoStateList();
		assertEquals(2, states.size());
		// the store holds the ids that were read
		assertEquals(2, states.get(0).getIsRead() + states.get(1).getIsRead());

		// the info list saves by deleting all, then adding the new states
		assertTrue(SQLiteProviderCommon.providerFactory(c).deleteInfoState());
		// After the full delete only the newly added id 9 remains, so the earlier states are not
		// merged in.
		SQLiteProviderCommon.providerFactory(c).addInfoState(Arrays.asList(state(9, 1)));
		states = SQLiteProviderCommon.providerFactory(c).getInfoStateList();
		assertEquals(1, states.size());
		assertEquals(9, states.get(0).getId());
	}

	@Test
	public void followedStocksAreReadBackWithTheirPriceAndChange() {
		Context c = RuntimeEnvironment.getApplication();
		DataCache.getInstance().user = new UserEntity();
		DataCache.getInstance().user.setId(7);
		SQLiteProviderCommon.providerFactory(c).createAllTable();
		StocksForSbEntity stock = new StocksForSbEntity();
		stock.setId(1);
		stock.setStockCode("600701");
		stock.setCurrentPrice(10.52);
		stock.setTrendsDesc(1.25);
		SQLiteProviderCommon.providerFactory(c).addStockEntity(Arrays.asList(stock));
		// The 0.001 delta lets the stored prices differ from the written ones by rounding.
		StocksForSbEntity read = SQLiteProviderCommon.providerFactory(c).getMyStockList().get(0);
		assertEquals(10.52, read.getCurrentPrice(), 0.001);
		assertEquals(1.25, read.getTrendsDesc(), 0.001);
	}

	@Test
	public void preferencesWrittenByDataProviderAreWhatUtilsReads() {
		Context c = RuntimeEnvironment.getApplication();
		// Before any write the defaults apply: auto remind is on and vibration is off.
		assertTrue(Utils.getAutoRemind(c));
		assertFalse(Utils.getVibrator(c));
		DataProvider.setEditor(c, "auto_remind", false);
		DataProvider.setEditor(c, "userId", "42");
		assertFalse(Utils.getAutoRemind(c));
		// The stored userId comes back rather than the default passed in.
		assertEquals("42", DataProvider.getSharedPreferences(c, "userId", "unregistered"));
		// the preference screens write the default file
		assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(c).getBoolean("auto_remind", true));
	}
}
