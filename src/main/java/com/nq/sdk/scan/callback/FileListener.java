package com.nq.sdk.scan.callback;

import com.jallaren.antivirus.scan.ScanFunc;

/**
 * Observer of the scan engine: entries counted, update progress and files it extracted.
 */
public interface FileListener extends ScanFunc.IScanFuncObserver {
}
