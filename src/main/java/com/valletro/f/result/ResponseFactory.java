/*
 * Turns a numeric response code into a new, empty result object that reads that reply's cells;
 * getInstance hands out one lazily created factory that all callers share. Each create call
 * allocates a fresh object, so no result is shared between replies. Several codes share a type:
 * 500, 524, 525, 526 and 604 all give LoginInfo, and 516 and 523 both give SessionStatus.
 */
package com.valletro.f.result;

import com.valletro.net.Message;
import com.valletro.net.MessageFactory;

public class ResponseFactory implements MessageFactory {

	/**
	 * Set on the first getInstance call and never reset afterwards.
	 */
	private static MessageFactory instance;

	public static MessageFactory getInstance() {
		if (instance == null) {
			instance = new ResponseFactory();
		}
		return instance;
	}

	// Maps a response code to the result type that reads its payload; unknown codes give null
	@Override
	public Message create(short code) {

		// Each code appears once in the chain, so test order does not change the result; for
		// example 507 yields a CashSummary and 509 a PositionRecord.
		if (code == 500) {
			return new LoginInfo();
		} else if (code == 525) {
			return new LoginInfo();
		} else if (code == 515) {
			return new SessionIdInfo();
		} else if (code == 516) {
			return new SessionStatus();
		} else if (code == 523) {
			return new SessionStatus();
		} else if (code == 524) {
			return new LoginInfo();
		} else if (code == 526) {
			return new LoginInfo();
		} else if (code == 605) {
			// SuccessResponse serves twelve codes: 502, 503, 512, 513, 527, 528, 600, 601, 605,
			// 607, 609 and 1000.
			return new SuccessResponse();
		} else if (code == 527) {
			return new SuccessResponse();
		} else if (code == 528) {
			return new SuccessResponse();
		} else if (code == 512) {
			return new SuccessResponse();
		} else if (code == 513) {
			return new SuccessResponse();
		} else if (code == 506) {
			return new SpreadTable();
		} else if (code == 501) {
			return new OrderIdRecord();
		} else if (code == 502) {
			return new SuccessResponse();
		} else if (code == 503) {
			return new SuccessResponse();
		} else if (code == 504) {
			return new OrderDetailRecord();
		} else if (code == 507) {
			return new CashSummary();
		} else if (code == 508) {
			return new CurrencyBalanceList();
		} else if (code == 509) {
			return new PositionRecord();
		} else if (code == 511) {
			return new CurrencyList();
		} else if (code == 510) {
			return new ExchangeList();
		} else if (code == 505) {
			return new OrderRecord();
		} else if (code == 514) {
			return new ResultView();
		} else if (code == 1000) {
			return new SuccessResponse();
		} else if (code == 517) {
			return new TradeRecord();
		} else if (code == 518) {
			return new CreditLimitSummary();
		} else if (code == 519) {
			return new PlaceholderRecord();
		} else if (code == 600) {
			return new SuccessResponse();
		} else if (code == 601) {
			return new SuccessResponse();
		} else if (code == 602) {
			return new ContactRecord();
		} else if (code == 603) {
			return new TextResponse();
		} else if (code == 606) {
			return new ExtendedClientInfo();
		} else if (code == 607) {
			return new SuccessResponse();
		} else if (code == 608) {
			return new ClientInfo();
		} else if (code == 609) {
			return new SuccessResponse();
		} else if (code == 604) {
			return new LoginInfo();
		}
		
		
		return null;
	}
}
