/*
 * Plain Serializable holder with public fields. Text values stay strings, the three Flow values
 * are doubles, and pASms, pUSms and recharge are ints.
 */
package com.yw.model;

import java.io.Serializable;

/** A SIM card's details as GetSIMInfo returns them (one field per reply key). */
public class SimDetail implements Serializable {
	/**
	 * A fixed serial version, so serialized copies are matched by this number.
	 */
	private static final long serialVersionUID = 1L;

	public String cNo, iccid, imsi, imei, soDate, cState, lCycle, mState, oType, sPName, sPeriod, ePeriod,
			silEDate, rDate, suspend, fPeriod, bOState, sPDate, oRDate, ntReason, cNetNoRN, authState, sPCode,
			pULbs, bNo, tEDate, pALbs, authType;
	public double rFlow, tFlow, uFlow;
	public int pASms, pUSms, recharge;
}
