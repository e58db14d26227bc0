package com.beldeto.swdk.auth.v2.internal.ble.thirdparty.dev.bluefalcon
