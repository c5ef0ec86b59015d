/*
 * Plain holder for a package name, description and risk level.
 */
package com.nq.sdk.scan.impl;

import com.nq.sdk.scan.model.RiskLevel;

/**
 * scan entry
 *
 */
public final class ScanEntry{
	
	public String packageName;
	public String description;
	public RiskLevel riskLevel;
	
}
