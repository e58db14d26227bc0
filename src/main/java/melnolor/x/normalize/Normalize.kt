package melnolor.x.normalize

import java.text.Normalizer

/**
 * Maps each form one to one onto the JDK form; the when has no else, so a new Form entry must be
 * added here.
 */
fun String.normalize(form: Form): String {
    val javaForm = when (form) {
        Form.NFC -> Normalizer.Form.NFC
        Form.NFD -> Normalizer.Form.NFD
        Form.NFKC -> Normalizer.Form.NFKC
        Form.NFKD -> Normalizer.Form.NFKD
    }
    return Normalizer.normalize(this, javaForm)
}
