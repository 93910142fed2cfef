/*
 * Checks InAppPurchase against the BillingProcessor from stubs, whose static storeSells flag,
 * catalogue and owned map every test resets. Each test starts an AppActivity, which is expected to
 * initialize billing, then calls InAppPurchase's static methods and reads what reached native from
 * NativeLibrary.calls, one string per call. Results that may arrive later are polled for with
 * awaitNativeCall; the others are read at once, often as the last recorded call.
 */
package org.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;

import java.util.ArrayList;
import java.util.Locale;

import nativelib.NativeLibrary;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In-app purchases through the store's billing stand-in, from the game's calls to native. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest
{
	@Before
	public void setUp()
	{
		// The initialized flag is cleared before the activity is built, so the initialized state
		// the first test expects can only come from this setup; calls recorded during setup are
		// then dropped so each test sees only its own.
		BillingProcessor.storeSells = false;
		BillingProcessor.catalogue.clear();
		BillingProcessor.owned.clear();
		InAppPurchase.setIsBillingInitialized(false);
		Robolectric.buildActivity(AppActivity.class).setup();
		NativeLibrary.calls.clear();
	}

	/**
	 * Scans up to 500 times with 10 ms sleeps, about five seconds, and returns the first recorded
	 * call that starts with prefix, or fails with an AssertionError. Each scan holds the list's
	 * monitor, so writers locking the same monitor cannot change the list mid-iteration.
	 */
	private static String awaitNativeCall(String prefix) throws InterruptedException
	{
		for (int i = 0; i < 500; i++)
		{
			synchronized (NativeLibrary.calls)
			{
				for (String call : NativeLibrary.calls)
					if (call.startsWith(prefix))
						return call;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no native call " + prefix);
	}

	private static void sell(String id)
	{
		// Every product gets the same price: 1990000 is 1.99 times one million, and the text is
		// €1.99 in EUR.
		BillingProcessor.catalogue.put(id, new SkuDetails(id, "Title " + id, "About " + id, 1990000L, 1.99, "€1.99", "EUR"));
	}

	@Test
	public void billingInitializesWithTheActivityAndChecksTheStoreService()
	{
		assertTrue(InAppPurchase.getIsBillingInitialized());
		assertFalse(InAppPurchase.getIsInAppPurchaseAvailable());
		ResolveInfo store = new ResolveInfo();
		store.serviceInfo = new ServiceInfo();
		store.serviceInfo.packageName = "com.android.vending";
		store.serviceInfo.name = "InAppBillingService";
		// Registers a service for the exact bind intent that the stub's isIabServiceAvailable
		// queries, so availability, false before this, must now be true.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), store);
		assertTrue(InAppPurchase.getIsInAppPurchaseAvailable());
	}

	@Test
	public void purchaseIsCancelledUnlessTheStoreSellsThenReportedAndOwned()
	{
		InAppPurchase.purchase("gems_100");
		// With storeSells false, the stub reports user-cancelled code 1 through onBillingError,
		// and that 1 is expected as the last native call's argument.
		assertEquals("onAndroidInAppPurchaseError(1)", NativeLibrary.calls.get(NativeLibrary.calls.size() - 1));

		BillingProcessor.storeSells = true;
		InAppPurchase.purchase("gems_100");
		// Once the store sells, the purchase lands in owned, and the success call must carry the
		// id, the response JSON and the signature, in that order.
		String data = BillingProcessor.owned.get("gems_100").responseData;
		assertTrue(data.contains("\"productId\":\"gems_100\""));
		assertEquals("onAndroidInAppPurchaseSuccess(gems_100, " + data + ", " + BillingProcessor.owned.get("gems_100").signature + ")",
				NativeLibrary.calls.get(NativeLibrary.calls.size() - 1));
	}

	@Test
	public void productDetailsAreLoadedInBatchesAsEightLineRecords() throws Exception
	{
		ArrayList<String> ids = new ArrayList<>();
		// Twelve ids are requested, but item_3 is never sold, so 11 records are expected in
		// request order, with item_11 last as eight newline-ended lines: id, title, description,
		// 1990000, price, price text, code and symbol.
		for (int i = 0; i < 12; i++)
		{
			ids.add("item_" + i);
			if (i != 3)
				sell("item_" + i);
		}
		InAppPurchase.setInAppSKUList(ids);
		InAppPurchase.getPurchaseDetailsAllProducts();
		String call = awaitNativeCall("nativeOnPurchaseDetailsAllProductsLoaded(");
		String details = call.substring("nativeOnPurchaseDetailsAllProductsLoaded(".length(), call.length() - 1);
		String[] records = details.split("\n\n");
		assertEquals(11, records.length);
		assertEquals("item_11\nTitle item_11\nAbout item_11\n1990000\n1.99\n€1.99\nEUR\n€\n", records[10]);
		assertFalse(details.contains("item_3\n"));
		assertTrue(details.startsWith("item_0\n"));

		NativeLibrary.calls.clear();
		// Even with billing marked uninitialized, the call is expected to answer native, with an
		// empty argument.
		InAppPurchase.setIsBillingInitialized(false);
		InAppPurchase.getPurchaseDetailsAllProducts();
		assertEquals("nativeOnPurchaseDetailsAllProductsLoaded()", awaitNativeCall("nativeOnPurchaseDetailsAllProductsLoaded("));
	}

	@Test
	public void consumedProductIsOwnedNoMoreAndUnconsumedOnesAreReported() throws Exception
	{
		BillingProcessor.storeSells = true;
		InAppPurchase.purchase("coins");
		InAppPurchase.purchase("chest");
		NativeLibrary.calls.clear();
		InAppPurchase.processAllUnconsumedProducts();
		assertTrue(NativeLibrary.calls.contains("onAndroidInAppPurchaseSuccess(coins, " + BillingProcessor.owned.get("coins").responseData + ", " + BillingProcessor.owned.get("coins").signature + ")"));
		assertTrue(NativeLibrary.calls.toString().contains("onAndroidInAppPurchaseSuccess(chest, "));

		// Consumption may finish later, so owned is polled for up to five seconds; only coins may
		// leave it.
		InAppPurchase.consumeProduct("coins");
		for (int i = 0; i < 500 && BillingProcessor.owned.containsKey("coins"); i++)
			Thread.sleep(10);
		assertFalse(BillingProcessor.owned.containsKey("coins"));
		assertTrue(BillingProcessor.owned.containsKey("chest"));
	}

	@Test
	public void pricesAreFormattedInTheKeptCurrency() throws Exception
	{
		Locale.setDefault(Locale.US);
		assertEquals("$", InAppPurchase.getCurrencySymbol("USD"));
		assertEquals("XYZ", InAppPurchase.getCurrencySymbol("XYZ"));
		sell("one");
		ArrayList<String> ids = new ArrayList<>();
		ids.add("one");
		// With no kept currency, loading the details is expected to keep the catalogue's EUR, so 3
		// formats as €3.00, while the unknown code NOPE gives an empty string.
		InAppPurchase.currencyCodeNullable = null;
		InAppPurchase.setInAppSKUList(ids);
		InAppPurchase.getPurchaseDetailsAllProducts();
		awaitNativeCall("nativeOnPurchaseDetailsAllProductsLoaded(");
		assertEquals("€3.00", InAppPurchase.formatPrice(3));
		InAppPurchase.currencyCodeNullable = "NOPE";
		assertEquals("", InAppPurchase.formatPrice(3));
	}
}
