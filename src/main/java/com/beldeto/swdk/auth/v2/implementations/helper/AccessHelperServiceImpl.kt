/*
 * Runs two BLE flows for a connected device, each time picking the leashing or scanning service
 * singleton from the request context's isLeashingService flag. The HF path builds PIV card data
 * from a certificate and PIN and turns it into an applet. It then loops, reading command APDUs
 * through waitAndGetResponse and sending back the applet's replies, until the applet context's
 * cancellation token is cancelled. The LF path runs each attempt through retryWith, which retries
 * ordinary exceptions but rethrows ErrorDetailV2 at once. When the HF exchange ends, its BLE
 * service is stopped for the device uuid.
 */
package com.beldeto.swdk.auth.v2.implementations.helper

import com.beldeto.swdk.auth.v2.contracts.ble.ICommonService
import com.beldeto.swdk.auth.v2.contracts.helper.IAccessHelperService
import com.beldeto.swdk.auth.v2.entities.adapter.BleResponseContext
import com.beldeto.swdk.auth.v2.entities.adapter.LfRequestContext
import com.beldeto.swdk.auth.v2.entities.converted.ErrorDetailV2
import com.beldeto.swdk.auth.v2.entities.converted.certificate.CertificateDataV2
import com.beldeto.swdk.auth.v2.entities.converted.certificate.CertificateV2
import com.beldeto.swdk.auth.v2.implementations.ble.LeashingServiceImpl
import com.beldeto.swdk.auth.v2.implementations.ble.ScanningServiceImpl
import com.beldeto.swdk.auth.v2.internal.ble.entites.card.ICardData
import com.beldeto.swdk.auth.v2.internal.ble.entites.card.KeyPair
import com.beldeto.swdk.auth.v2.internal.ble.entites.card.PIVData
import com.beldeto.swdk.auth.v2.internal.ble.entites.card.PinVerifier
import com.beldeto.swdk.auth.v2.internal.ble.entites.card.PivAndWindowHelloCardData
import com.beldeto.swdk.auth.v2.internal.ble.entites.card.RSAPublicKey
import com.beldeto.swdk.auth.v2.internal.ble.entites.card.X509CertificateDelegate
import com.beldeto.swdk.auth.v2.internal.ble.helper.utils.ApduCommandHelper
import com.beldeto.swdk.auth.v2.internal.ble.helper.utils.AppletContext
import com.beldeto.swdk.auth.v2.internal.utils.StringExt.Companion.decodeBase64
import com.beldeto.swdk.utils.coroutine.CancellationToken
import com.beldeto.swdk.utils.extensions.StringExt.Companion.hexStringToByteArray
import com.beldeto.swdk.utils.logs.Log

import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

class AccessHelperServiceImpl : IAccessHelperService {

    private val TAG = AccessHelperServiceImpl::class.java.simpleName

    /**
     * 60 * 60 * 24 * 7 * 1000 = 604,800,000 ms, which is seven days. It is passed to every
     * readCommandApdu call, so in practice a read waits until a command arrives or the token is
     * cancelled.
     */
    val HF_CMD_TIMEOUT = 60 * 60 * 24 * 7 * 1000L

    /**
     * Suspends until runApplet returns. Errors inside the APDU loop are swallowed there. Errors
     * from event registration or startApplet propagate to the caller after the service has been
     * stopped.
     */
    override suspend fun accessHfHelper(
        certificate: CertificateV2,
        leashRequestContext: LfRequestContext,
        authAppletContext: AppletContext
    ) {
        // Inside run, the card data takes the PIN and the access-report callback from the applet
        // context.
        authAppletContext.run {
            runApplet(
                leashRequestContext,
                authAppletContext,
                createPivAndWindowsHelloData(
                    certificate,
                    authAppletContext.pin,
                    accessReport
                )
            )
            return
        }
    }

    /**
     * The number of attempts is the context's retry count plus one. For example, retry = 2 allows
     * attempts with indexes 0, 1 and 2.
     */
    override suspend fun sendLFHelper(
        leashRequest: ByteArray,
        leashRequestContext: LfRequestContext
    ): BleResponseContext {
        Log.d(this, "===sendLFHelper===")
        // Both flows choose the singleton the same way, so LF and HF requests for one context go
        // through the same service.
        val bleService: ICommonService =
            if (leashRequestContext.isLeashingService) LeashingServiceImpl.instance else ScanningServiceImpl.instance
        // The context carries anti-passback as a hex string; without it every anti-passback step
        // is skipped.
        val dataAntiPassback = leashRequestContext.antiPassbackData?.hexStringToByteArray() ?: ByteArray(0)
        // A requested disconnect is done once, by the first attempt that gets past sending.
        val sendDisconnect = Ref.BooleanRef().apply { element = leashRequestContext.sendDisconnect }
        // The same Ref and anti-passback bytes are handed to every attempt. A change one attempt
        // makes to sendDisconnect is therefore seen by the attempts after it.
        return retryWith("===sendLFHelper===", leashRequestContext.retry) {
            sendLfHelperAttempt(
                it, leashRequestContext, this, "===sendLFHelper===", leashRequestContext.connectedDevice,
                bleService, leashRequest, sendDisconnect, dataAntiPassback
            )
        }
    }

    /**
     * stopService is called on every path that gets past the disconnect. The anti-passback
     * disconnect comes first, and only when the service is the leashing one and the data is
     * non-empty.
     */
    internal suspend fun updateAntiPassbackAndStopService(
        bleService: ICommonService,
        uuid: String,
        antiPassbackData: ByteArray?
    ) {
        if (antiPassbackData != null && antiPassbackData.isNotEmpty() && bleService is LeashingServiceImpl) {
            bleService.disconnectAntiPassBack(uuid, antiPassbackData)
        }

        bleService.stopService(uuid)

    }

    /**
     * A negative count fails before any attempt. Otherwise there are count + 1 attempts.
     * ErrorDetailV2 aborts immediately without a delay. Any other exception waits 500 ms and
     * retries, and on the last index it is rethrown after that wait. For example, count = 1 with
     * two failures gives two attempts, two 500 ms waits, then the second exception.
     */
    private suspend fun <T> retryWith(tag:String,count: Int, action: suspend (index: Int) -> T): T {
        if (count < 0) {
            throw Exception()
        }

        (0..count).forEach { index ->
            try {
                Log.v(this,"${tag} invoke action index=${index}, count = ${count}")
                // forEach is inline, so this return leaves retryWith with the first successful
                // result.
                return action(index)
            } catch (e: ErrorDetailV2) {
                Log.v(this,"${tag} invoke action index=${index}, count = ${count}, errorDetail = ${e}")
                throw e
            }
            catch (e: Exception) {
                Log.v(this,"${tag} invoke action index=${index}, count = ${count}, exception = ${e}")
                delay(500)
                if (index == count) throw e
            }
        }

        // When count >= 0, the last iteration always either returns or throws. This line is the
        // function's terminating statement for the type checker.
        throw Exception()
    }

    /**
     * connected is shared between the connection-event callback and the response loop. Whichever
     * one first finds it false sets it and invokes cardConnectedAction. A disconnect event only
     * has an effect once connected is true.
     */
    private suspend fun runApplet(
        lfRequestContext: LfRequestContext,
        appletContext: AppletContext,
        cardData: ICardData
    ) {
        Log.v(this, "runApplet.....starting....")
        val isLeashingService = lfRequestContext.isLeashingService
        val bleSvc =
            if (isLeashingService) LeashingServiceImpl.instance else ScanningServiceImpl.instance

        var connected = false

        val uuid = lfRequestContext.connectedDevice

        try {
            // On a disconnect after connecting, readerHandleTapOut selects disconnectHandler over
            // lostHandler. Then the token is cancelled, which ends the response loop at its next
            // check.
            bleSvc.registerBleConnectionChangedEvent(uuid, this) {
                Log.v(this, "runApplet.....BleConnectionChangedEvent....${it}", uuid)
                if (!it.isConnected) {
                    if (connected) {
                        if (appletContext.readerHandleTapOut) {
                            Log.v(
                                this,
                                "runApplet.....BleConnectionChangedEvent....invoke disconnectHandler",
                                uuid
                            )
                            appletContext.disconnectHandler?.invoke()
                        } else {
                            Log.v(
                                this,
                                "runApplet.....BleConnectionChangedEvent....invoke lostHandler",
                                uuid
                            )
                            appletContext.lostHandler?.invoke()
                        }
                        appletContext.token.cancel()
                    }
                } else {
                    if (!connected) {
                        Log.v(
                            this,
                            "runApplet.....BleConnectionChangedEvent....invoke cardConnectedAction",
                            uuid
                        )
                        connected = true
                        appletContext.cardConnectedAction?.invoke()
                    }
                }
            }

            // The applet is built before the init package is sent, so a card-data conversion error
            // stops the flow before any APDU traffic.
            val applet = cardData.toApplet()

            // The init package is retried with the applet context's own retry count. A final
            // failure here is outside the inner try, so it leaves runApplet through the finally.
            if (appletContext.sendInitPackage) {
                ApduCommandHelper.retryWith(appletContext.retry) {
                    bleSvc.runCoroutine(uuid) {
                        startApplet(bleSvc, uuid, lfRequestContext, isLeashingService, appletContext)
                    }
                }
            }

            // any exception ends the exchange; the service is stopped and the error is not rethrown
            try {
                // Each turn waits 100 ms, then blocks until one command APDU is read.
                // waitAndGetResponse throws as soon as it sees the token cancelled.
                while (!appletContext.token.isCancelled) {
                    delay(100)
                    Log.v(this, "runApplet.....wait response....", uuid)
                    val response = waitAndGetResponse(uuid, appletContext.token, isLeashingService)
                    // A response that arrives after cancellation is dropped unanswered. The throw
                    // routes it to the catch that stops the service.
                    if (appletContext.token.isCancelled) {
                        Log.v(
                            this,
                            "runApplet.....task is cancelled before process resopnse....",
                            uuid
                        )
                        throw Exception()
                    }
                    // This covers the case where a command arrives before any connected event has
                    // been delivered.
                    if (!connected) {
                        connected = true
                        Log.v(
                            this,
                            "runApplet.....BleConnectionChangedEvent....invoke cardConnectedAction",
                            uuid
                        )
                        appletContext.cardConnectedAction?.invoke()
                    }
                    Log.v(this, "runApplet.....process response....", uuid)
                    // A null context passes null to the applet. A null reply fails the !! and ends
                    // the exchange through the catch below.
                    val responseApdu = applet.process(response?.response)!!
                    bleSvc.sendResponseApdu(uuid, responseApdu)
                }
                Log.v(this, "runApplet.....task is cancelled....", uuid)
                // Leaving the loop normally is turned into an exception so that both exits share
                // the stopService in the catch.
                throw Exception()
            } catch (e: Exception) {
                bleSvc.stopService(uuid)
            }
        } finally {
            Log.v(this, "runApplet.....stopService....", uuid)
            // On the paths through the catch, stopService runs twice: once there and once here.
            // The finally also covers failures in registration or in the init package.
            bleSvc.stopService(uuid)
        }
    }


    /**
     * Starts a single readCommandApdu inside the service's coroutine, then polls every 100 ms
     * until that block clears isWaiting. The token is checked on entry and on every poll, and
     * cancellation surfaces as a plain Exception. The result is null if the read itself yielded
     * null.
     */
    private suspend fun waitAndGetResponse(
        connectedDevice: String,
        cancellationToken: CancellationToken?,
        isLeashingService: Boolean
    ): BleResponseContext? {

        if (cancellationToken != null) {
            if (cancellationToken.isCancelled) {
                throw Exception()
            }
        }

        var isWaiting = true
        var response: BleResponseContext? = null
        var requestCount = 0

        // start listening once, then poll until the response has arrived
        while (isWaiting) {
            // requestCount only guards against starting a second read while this call is still
            // polling.
            if (requestCount == 0) {
                val bleService = if (isLeashingService) {
                    LeashingServiceImpl.instance
                } else {
                    ScanningServiceImpl.instance
                }

                // response and isWaiting are locals captured by this block. The polling loop sees
                // the values the block writes into them.
                bleService.runCoroutine(connectedDevice) {
                    val data =
                        bleService.readCommandApdu(connectedDevice, HF_CMD_TIMEOUT)
                    Log.d(this, "waitAndGetResponse - data = $data", connectedDevice)
                    response = data
                    isWaiting = false
                }
                requestCount = 1
            }
            if (cancellationToken != null) {
                if (cancellationToken.isCancelled) {
                    throw Exception()
                }
            }
            delay(100)
        }
        return response
    }

    /**
     * Wraps the report callback in an AccessReportListener and attaches it as the PIV data's
     * genAuthEvent. The !! relies on setPIVData always creating pivCardData.
     */
    private fun createPivAndWindowsHelloData(
        certificate: CertificateV2?,
        pin: String?,
        accessReport: (() -> Unit)?
    ): PivAndWindowHelloCardData {
        return setPIVData(certificate, pin).apply {
            pivCardData!!.genAuthEvent = AccessReportListener(accessReport)
        }
    }

    /**
     * A PinVerifier is always set, even for a null PIN. With a null certificate, the result has no
     * key pairs and no chuid. Each key-pair slot is set only when its certificate field is
     * non-null, and getKeyPair may still leave it null.
     */
    private fun setPIVData(certificate: CertificateV2?, pin: String?): PivAndWindowHelloCardData {
        return PivAndWindowHelloCardData().apply {
            pivCardData = PIVData().apply {
                pinVerifier = PinVerifier(pin)
            }

            Log.v(this@AccessHelperServiceImpl, "=====setPIVData===========${certificate?.toString()}")

            certificate?.let {
                it.authentication?.let { pivCardData!!.userAuthPair = getKeyPair(it) }
                it.cardAuthentication?.let { pivCardData!!.cardAuthPair = getKeyPair(it) }
                it.encryption?.let { pivCardData!!.encryptionPair = getKeyPair(it) }
                it.signing?.let { pivCardData!!.digitureSignPair = getKeyPair(it) }

                // A null or empty chUID falls back to the fixed built-in value below. Otherwise
                // the certificate's own chUID hex string is converted to bytes.
                if (it.chUID.isNullOrEmpty()) {
                    pivCardData!!.chuid = "3019D4E739DB3CA86C10850845A1685821084210C21024E739F3E2341058764B16DAE3494C8A6A23E6A306B984350832303235303130313E8205893082058506092A864886F70D010702A082057630820572020103310F300D06096086480165030402010500300A06086086480165030601A082030E3082030A308201F2A0030201020204412D6834300D06092A864886F70D01010B050030473115301306035504030C0C69646F642074657374206361310C300A060355040B0C0364657631133011060355040A0C0A69646F6E64656D616E64310B3009060355040613025553301E170D3132303930353232313833395A170D3232313030333232313834305A30473115301306035504030C0C69646F642074657374206361310C300A060355040B0C0364657631133011060355040A0C0A69646F6E64656D616E64310B300906035504061302555330820122300D06092A864886F70D01010105000382010F003082010A02820101009E9315F4B4C7E1E7E398ED70165FE440DEF99CF276FBBCF2AF1CE2A87C2D4DA777AE8B32D92030321AB76DB650530BD1F9D70FD2C12EFB63DEA0D693F976045096FE492689091EE4B7D581B4D5CEC96DD9FDECA2C969196E731D698960BA4E725E3F43D58B3B6DD512F0A100F6B2616B1196B7CF1569B4A7EBE4314390B3C9E714BB41251BD674480A2567BA0CB7B3A7034564903E43B471D91B835ABEE9F203ADCD2A96E316882CEEBB8087C3C71140F0165A668381594C42C441C79B74E2166CFC8057DCEC1E84F04E8153BA00F6B3422FF05B0C06BBD8E40533D4522ECEE02DAA74C2513CD450F98E424047AB5CF4189D26BBB691D1F5FEA4E1C2EB3CB3590203010001300D06092A864886F70D01010B05000382010100069FA1CAFD371515D8ED2036BDEC4122ABA298AE359179D0DAE291D37EC5557AA3FE812B6E6E773042528F04D4CC719393E1A2BF5A55C8734864CD2BDFE9DEE27E44CC76DF73BB8C2A7C073C86578699C857B12DEA59F3526A88E5C954FF64664F3934CA3CCC9FCCFE4DBAF443513913C37003A68AB092214CCE7A7BEDA82568F10974E96C53C6A081E14967679CFB8B35904E609F49A78650ACBBFE0D709222B67EE88230D5E6062103DAE9228D5A56856A6B666218543127DCC2C4B819F5D9383076E5AED367C0AEC5CC6CFAFB9233E28FF5E919C21F26C8F0A6854A7DF358A509B9F77CB81478BB89FDF7CADA7A9E04F412730968A9981ECF0D214616FB2A3182023C30820238020101304F3047311530130603550403130C69646F642074657374206361310C300A060355040B130364657631133011060355040A130A69646F6E64656D616E64310B30090603550406130255530204412D6834300D06096086480165030402010500A081BF301706092A864886F70D010903310A06086086480165030601301C06092A864886F70D010905310F170D3136313231333038313635335A302F06092A864886F70D01090431220420496142018C292EB83F4BEE30BD0069AE26BE011778296887E125FF292F5A9B4E30550608608648016503060531493047311530130603550403130C69646F642074657374206361310C300A060355040B130364657631133011060355040A130A69646F6E64656D616E64310B3009060355040613025553300D06092A864886F70D01010B050004820100209743C02F0DE522CA2649A910A6531DE23DFF5BF49844E468C7B429D5F57804F5A81C7F83EBBEC735C81F66A60777B614A6EEAB530F774975847FD7643E262B37B9901136DEB337F0A4397795EAF9AC350CBA12A1EAE2A264C08BCF5BFB71C7CB6319EF6C1F29B8CE993B4BE2390E87E79C341DF14292124B761F07FA12CC0AD0AD8E2791CCBC28E4CDBD6617126DB0D45F3E6F736A8FFEA2A295C6A21BECAEEA8535A06AC181567AEAEBF5550139A69866DD1D3B46B38DB70ECEAE24BF80AA44C2829BFB85B6F54C18F023CBD7BBD6C20FD82AD67E0E6D95D19C6E7AEEF297F6768E20D4073CE25EE9B3168AEAFC73DA31954B76464675CC47F8CA974B6F20FE00".hexStringToByteArray()
                } else {
                    pivCardData!!.chuid = it.chUID.hexStringToByteArray()
                }
            }
        }
    }

    /**
     * Returns null when either the cert or the private key is missing or empty, or when the Base64
     * decode gives null or no bytes. The private key is only checked for presence; the pair's
     * second argument is null.
     */
    private fun getKeyPair(certificateData: CertificateDataV2): KeyPair? {
        if (certificateData.cert.isNullOrEmpty() || certificateData.privateKey.isNullOrEmpty()) return null
        val certBytes = certificateData.cert!!.decodeBase64() ?: return null
        if (certBytes.isEmpty()) return null
        // The delegate returns the decoded bytes unchanged as its encoding. RSAPublicKey is then
        // built from this delegate.
        val certificate = object : X509CertificateDelegate {
            override fun getEncoded(): ByteArray = certBytes
        }
        val publicKey = RSAPublicKey(certificate)
        return KeyPair(publicKey, null)
    }

}
