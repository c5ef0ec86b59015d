package com.nq.sdk.scan.model;

/**
 * 扫描类型: 手动全盘, 定时, 静默
 */
public enum ScanType {
	SCAN_FULL, SCAN_PERIOD, SCAN_SILENT
}
