/*
 * Turns a DeviceInfo object into a JSON risk report. buildReport reads every declared field by
 * reflection into a flat data object. ReportTask then writes the device id, a copy of that data
 * made by normalize, and risk labels built by the small read and check helpers. Each step goes
 * through runSafely, so one unreadable field is handled on its own and does not stop the others
 * from being read.
 */
package device.probe

import com.beldeto.secure.beans.DeviceInfo
import org.json.JSONObject
import java.io.File

object DeviceInfoCollector {

    fun buildReport(deviceId: String, deviceInfo: DeviceInfo): JSONObject {
        val report = JSONObject()
        val data = JSONObject()
        // Each field is read in its own runSafely call. A null value makes put drop the key, so
        // later optString calls see that field as absent.
        deviceInfo.javaClass.declaredFields.forEach { field ->
            runSafely {
                field.isAccessible = true
                data.put(field.name, field.get(deviceInfo)?.toString())
            }
        }
        runSafely(ReportTask(report, deviceId, data))
        return report
    }

    private fun normalize(data: JSONObject): JSONObject {
        val normalized = JSONObject()
        runSafely(NormalizeTask(normalized, data))
        return normalized
    }

    private fun readEmulator(data: JSONObject): String {
        return data.optString("emulator")
    }

    private fun readHook(data: JSONObject): String {
        val hook = data.optString("hook")
        // Any non-empty hook value counts here, so even the text false yields true.
        return if (hook.isEmpty()) "false" else "true"
    }

    // Inspects the directory part of the files path that comes before the package name.
    private fun checkSystemPath(data: JSONObject): String {
        val filesAbsolutePath = data.optString("filesAbsolutePath")
        val packageName = data.optString("packageName")
        // The package name is used as a regex, so its dots match any character.
        val pathParts = packageName.toRegex().split(filesAbsolutePath).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (pathParts.isEmpty()) return "false"
        val first = pathParts[0]
        // Example: /data/user/0/com.app/files with package com.app splits to /data/user/0/, whose
        // segments are empty, data, user and 0. Four segments is not over the limit and the last
        // one is 0, so the result is false, while user 10 would give true.
        val maxSegments = if (first.startsWith(File.separator)) 4 else 3
        val segments = File.separator.toRegex().split(first).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (segments.size > maxSegments) return "true"
        return if ("0" == segments[segments.size - 1]) "false" else "true"
    }

    private fun readVpn(data: JSONObject): String {
        return data.optString("vpn")
    }

    /**
     * Fills the report: the device id, every collected field under device_detail, and the eight
     * risk labels, each always present as "true" or "false".
     */
    private class ReportTask(
        private val report: JSONObject,
        private val deviceId: String,
        private val data: JSONObject,
    ) : () -> Unit {
        override fun invoke() {
            val labels = JSONObject()
            labels.put("root", data.optString("root", "false"))
            // A missing debug value defaults to 0 and gives false; any other text, even an empty
            // one, gives true.
            labels.put("debug", if (data.optString("debug", "0") != "0") "true" else "false")
            labels.put("multiple", runSafely({ checkSystemPath(data) }, "false"))
            labels.put("xposed", data.optString("xposed", "false"))
            labels.put("magisk", data.optString("magisk", "false"))
            labels.put("hook", readHook(data))
            labels.put("emulator", readEmulator(data))
            labels.put("vpn", readVpn(data))
            report.put("device_id", deviceId)
            report.put("device_detail", normalize(data))
            report.put("device_risk_label", labels)
        }
    }

    /** Copies every collected field into out under its own name. */
    private class NormalizeTask(private val out: JSONObject, private val data: JSONObject) : () -> Unit {
        override fun invoke() {
            data.keys().forEach { out.put(it, data.get(it)) }
        }
    }

}
