package cn.m4399.operate;

/**
 * The answer to AlipaySecurityApi.reportDeviceData; no file reads a member of it.
 */
public final class DeviceDataReportResult {
}
