package device.probe

import com.beldeto.secure.beans.DeviceInfo
import org.json.JSONObject
import java.io.File

object DeviceInfoCollector {

    /**
     * Each declared field is read reflectively. A field that fails to read is skipped, and a null
     * value is put as null, which org.json treats as removing the key.
     */
    fun buildReport(deviceId: String, deviceInfo: DeviceInfo): JSONObject {
        val report = JSONObject()
        val jsonObject = JSONObject()
        deviceInfo.javaClass.declaredFields.forEach { field ->
            runSafely {
                field.isAccessible = true
                jsonObject.put(field.name, field.get(deviceInfo)?.toString())
            }
        }
        runSafely(ReportTask(report, deviceId, jsonObject))
        return report
    }

    private fun normalize(data: JSONObject): JSONObject {
        val jsonObject = JSONObject()
        runSafely(NormalizeTask(jsonObject, data))
        return jsonObject
    }

    private fun readEmulator(data: JSONObject): String {
        return data.optString("emulator")
    }

    private fun readHook(data: JSONObject): String {
        val string = data.optString("hook")
        // Any non-empty hook value counts as "true", whatever its text.
        return if (string.isEmpty()) "false" else "true"
    }

    // Inspects the directory part of the files path that comes before the package name.
    private fun checkSystemPath(data: JSONObject): String {
        val filesAbsolutePath = data.optString("filesAbsolutePath")
        val packageName = data.optString("packageName")
        val split2 = packageName.toRegex().split(filesAbsolutePath).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (split2.isEmpty()) return "false"
        val first = split2[0]
        // A leading separator yields an empty first segment, so one more segment is allowed.
        val flag = if (first.startsWith(File.separator)) 4 else 3
        val split = File.separator.toRegex().split(first).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (split.size > flag) return "true"
        return if ("0" == split[split.size - 1]) "false" else "true"
    }

    private fun readVpn(data: JSONObject): String {
        return data.optString("vpn")
    }

}
