/*
 * Keeps a most-recently-used cache that maps cells to locations and reports the location of the
 * front entry to a LocationListener. The constructor registers for cell-location and service-state
 * changes and queries the current cell. When the cell changes, a cached cell is moved to the front
 * and reported. An unknown cell starts a query instead, and its result arrives through
 * onTransComplete, where it is put at the front and reported. Queries start only while
 * transEnabled is true.
 */
package com.autonavi.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.LinkedList;

class PhoneStateManager extends PhoneStateListener implements TransCompleteListener {
	/**
	 * Used as the cache key: equals needs the same class and equal mcc, mnc, lac and cid.
	 */
	static final class CellId {
		private int mcc;
		public int mnc;
		public int lac;
		public int cid;

		/**
		 * The first three characters of the operator string are parsed as mcc and the rest as mnc.
		 * Without a SIM or a network the string is shorter, and a non-GSM cell location has no lac
		 * and cid: those fields stay 0.
		 */
		public CellId(TelephonyManager tm, CellLocation cellLocation) {
			String iso = tm.getNetworkOperator();
			// For example, "46001" gives mcc 460 and mnc 1.
			if (iso != null && iso.length() > 3) {
				mcc = Integer.parseInt(iso.substring(0, 3));
				mnc = Integer.parseInt(iso.substring(3));
			}
			if (cellLocation instanceof GsmCellLocation) {
				lac = ((GsmCellLocation) cellLocation).getLac();
				cid = ((GsmCellLocation) cellLocation).getCid();
			}
		}
		
		public final boolean equals(Object o) {
			boolean z = false;
			if (o == null)
				z = false;
			else if (o.getClass() != getClass())
				z = false;
			else {
				CellId cellID = (CellId) o;
				z = (cid == cellID.cid) && (lac == cellID.lac) && (mnc == cellID.mnc) && (mcc == cellID.mcc);
			}

			return z;
		}

		public final int hashCode() {
			int id1 = 7 * cid;
			int id2 = 11 * cid;
			int id3 = 13 * mnc;
			int id4 = 17 * mcc;
			return id1 + id2 + id3 + id4;
		}
	}

	static final class CellEntry {
		public CellId cell;
		public Location location;

		public CellEntry(CellId cell, Location location) {
			this.cell = cell;
			this.location = location;
		}
	}

	private LocationListener locationListener;

	private TelephonyManager telephonyManager;

	/**
	 * The front entry, index 0, is the one reported; onTransComplete caps the list size.
	 */
	private LinkedList<CellEntry> cellEntries;

	private Context context;

	private boolean transEnabled;

	private String appKey;

	private String appName;

	public PhoneStateManager(TelephonyManager tm, LocationListener listener,
			Context context, String appKey, String appName) {
		telephonyManager = tm;
		locationListener = listener;
		cellEntries = new LinkedList<CellEntry>();
		this.context = context;
		this.appKey = appKey;
		this.appName = appName;
		// Must come before requestLocation, because transEnabled starts false and the first query
		// would otherwise be skipped.
		enableTrans(true);
		tm.listen(this, PhoneStateListener.LISTEN_CELL_LOCATION
				| PhoneStateListener.LISTEN_SERVICE_STATE);
		requestLocation(new CellId(tm, tm.getCellLocation()));
	}

	public void enableTrans(boolean enabled) {
		transEnabled = enabled;
	}

	public Location getLastKnownLocation() {
		// Reorders the cache without notifying. For an uncached cell it only starts a query, so
		// this returns the old front entry, or null when the cache is empty.
		updateCell(telephonyManager.getCellLocation());
		return getFirstLocation();
	}

	public void onCellLocationChanged(CellLocation cellLocation) {
		if (updateCell(cellLocation))
			notifyLocationChanged();
	}

	private Location getFirstLocation() {
		// Returns a copy, so callers cannot change the cached Location.
		return cellEntries.size() == 0 ? null : new Location(cellEntries.get(0).location);
	}

	private boolean updateCell(CellLocation cellLocation) {
		CellId cellID = new CellId(telephonyManager, cellLocation);
		int index = indexOfCell(cellID);
		// With cache [A,B,C] and cell C, index is 2, so the cache becomes [C,A,B] and this returns
		// true. Index 0 returns false because the front is unchanged.
		if (index < 0) {
			requestLocation(cellID);
		} else if (index > 0) {
			CellEntry ce = cellEntries.get(index);
			cellEntries.remove(index);
			cellEntries.addFirst(ce);
		}
		return index > 0;
	}

	private void notifyLocationChanged() {
		Location loc = getFirstLocation();
		if (loc != null)
			locationListener.onLocationChanged(loc);
	}

	public void onServiceStateChanged(ServiceState serviceState) {
		int status = serviceState.getState();
		switch (status) {
		case ServiceState.STATE_IN_SERVICE:
			status = LocationProvider.AVAILABLE;
			break;
		case ServiceState.STATE_OUT_OF_SERVICE:
			status = LocationProvider.TEMPORARILY_UNAVAILABLE;
			break;
		// Any state other than in-service or out-of-service, such as emergency-only or power-off,
		// counts as out of service.
		default:
			status = LocationProvider.OUT_OF_SERVICE;
			break;
		}
		locationListener.onStatusChanged("AutonaviCellLocationProvider", status, null);
	}

	private void requestLocation(CellId cellID) {
		if (transEnabled) {			
			// A new client is built for each query, with this manager as its
			// TransCompleteListener.
			CellQueryClient cellQueryClient = new CellQueryClient(AppInfoProvider
					.getAppInfo(context), appKey, appName, this);
			cellQueryClient.new QueryTask(cellID).start();
		}
	}

	public void onTransComplete(CellEntry cellEntry) {
		// A result for an already cached cell, for example from a repeated query, is dropped.
		if (indexOfCell(cellEntry.cell) < 0) {
			// drop the oldest half when the cache is full
			if (cellEntries.size() >= 256) {
				// 256 entries shrink to 128, then the new entry makes 129.
				for (int i = 0; i < 128; i++)
					cellEntries.removeLast();
			}
			cellEntries.addFirst(cellEntry);
			notifyLocationChanged();
		}
	}

	private int indexOfCell(CellId cellID) {
		int result = -1;
		for (int i = 0; i < cellEntries.size(); i++) {
			if (cellEntries.get(i).cell.equals(cellID)) {
				result = i;
				break;
			}
		}
		return result;
	}
}
