package com.ti.ccstudio.debug.mptv.enums;

/**
 * enum EnumGtiMemResult
 * Defines bad or good results for memory read/write attempts
 * from the Debug Server or from the GTI Memory Interface (e.g. a GTI plug-in), or
 * from a hardware access attempt on the target.
 */
public enum EnumGtiMemResult {

    /**
     * Memory access results carry small codes from 0x00 upward. Debug Server errors use separate
     * bits from 0x00010000 upward.
     */
    MEM_ACCESS_OK                           (0x00000000),
    MEM_ACCESS_FAILED                       (0x00000001),
    MEM_ACCESS_SECURITY_VIOLATION           (0x00000002),
    MEM_NOT_PRESENT                         (0x00000003),
    MEM_ACCESS_INVALID                      (0x00000004),   // e.g. asking to write 3 bytes when there is no HSM access capable of writing 1 byte.
    // or there is no access routine capable of actually doing that request.
    MEM_ACCESS_NOT_ATTEMPTED                (0x00000005),
    /**
     * A code that matches no defined result maps to this value.
     */
    UNDEFINED_MEM_ACCESS_ERROR_CODE         (0x00000080),
    MEM_REGION_DSP_MEMORY_OBJECT_NULL       (0x00000100),

    DEBUG_SERVER_ERROR_INVALID_INDEX_INTO_MEMORY_OBJECT (0x00010000), // bad address or "Integer Virtual Address"
    DEBUG_SERVER_ERROR_NOT_IN_MEMORY_MAP                (0x00100000),  // outside "System Addressable Virtual Address Range"
    DEBUG_SERVER_ERROR_ACCESS_NOT_ATTEMPTED             (0x00200000),
    DEBUG_SERVER_ERROR_TARGET_ACCESS_FAILED             (0x01000000);	// target or HSM error on read or write


    long errorCode;
    EnumGtiMemResult(long errorCode){
	this.errorCode = errorCode;
    }

}
