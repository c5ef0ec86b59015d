/*
 * Three risk grades; ordinal() follows the declared order.
 */
package com.nq.sdk.scan.model;

public enum RiskLevel {
	SAFE, RISK, VIRUS
}
