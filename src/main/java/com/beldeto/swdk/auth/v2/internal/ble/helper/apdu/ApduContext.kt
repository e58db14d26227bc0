package com.beldeto.swdk.auth.v2.internal.ble.helper.apdu

import com.beldeto.swdk.auth.v2.entities.adapter.IKeyCreator
import com.beldeto.swdk.auth.v2.entities.enums.CardDataType
import com.beldeto.swdk.auth.v2.entities.enums.CardType
import com.beldeto.swdk.auth.v2.entities.enums.Technology
import com.beldeto.swdk.auth.v2.entities.utils.HexUtil
import com.beldeto.swdk.auth.v2.internal.ble.entites.card.ICardData
import com.beldeto.swdk.auth.v2.internal.ble.entites.card.IClCardData
import com.beldeto.swdk.auth.v2.internal.ble.entites.card.MifareData
import com.beldeto.swdk.utils.logs.Log

class ApduContext(
    private val technology: Technology,
    private val cardType: CardType
) {
    private var cardData: ICardData? = null

    var transportKeyCreator: IKeyCreator? = null

    fun setCardData(data: String, type: CardDataType?) {
        if (data.isEmpty()) return
        when (type) {
            CardDataType.MifareData -> {
                this.cardData = MifareData().apply {
                    setCardUid(HexUtil.decode(data))
                }
            }

            CardDataType.WindowHelloCardData -> {
                Log.d(this, "Set setCardData type WindowHelloCardData un-handle")
            }

            CardDataType.PivData -> {
                Log.d(this, "Set setCardData type PivData un-handle")
            }

            CardDataType.PivAndWindowHelloCardData -> {
                Log.d(this, "Set setCardData type PivAndWindowHelloCardData un-handle")
            }

            else -> Log.d(this, "Set setCardData invalid type")
        }
    }

    /**
     * Get cardType
     * */
    fun getCardType(): CardType = cardType

    /**
     * Returns the init package as a ByteArray.
     * @param autoConnect   Boolean: Indicate value, the following options as below:
     *      set True to Auto Connect feature or otherwise.
     * @param usbHandleTapOutInCentralMode Boolean: Indicate value, the following options as below:
     *      set True to enable TapIn/TapOut in central mode or otherwise.
     * @param antiPassback Byte (optional): anti-pass-back value appended to the package;
     *      if this value is null, nothing is appended for it.
     * */
    fun getInitPackage(
        autoConnect: Boolean = false,
        usbHandleTapOutInCentralMode: Boolean = false,
        antiPassback: Byte? = null,
        isUniversal: Boolean = false,
        enableDESFire: Boolean = false
    ): ByteArray {
        var packageLength = 2 + 2
        if (cardData is IClCardData) {
            packageLength += 1 + (cardData as IClCardData).getCardUid().size
        }
        var result = byteArrayOf(0x40, 0x00) + packageLength.toByte() + 0x00.toByte()

        result += when {
            cardData?.secureOta == false -> {
                0x00.toByte()
            }

            CardType.SabreManagement != cardType && CardType.Lf != cardType -> 0x01.toByte()
            enableDESFire -> 0x03.toByte()
            else -> 0x01.toByte()
        }

        //Set cardType
        result += cardType.value.toByte()

        //Set technology
        result += technology.value.toByte()

        if (cardData is IClCardData) {
            //Set cardUid length
            result += (cardData as IClCardData).getCardUid().size.toByte()

            //Put cardUid
            result += (cardData as IClCardData).getCardUid()
        }

        //set connect mode auto
        if (autoConnect) {
            result += byteArrayOf()
        }

        //set USB handle TAP_IN/TAP_OUT in central mode
        if (usbHandleTapOutInCentralMode) {
            result += byteArrayOf()
        }

        antiPassback?.let {
            result += byteArrayOf(0x05, 0x01, it)
        }

        //Universal
        if (isUniversal) {
            result += byteArrayOf()
        }

        return result
    }
}
