package com.beldeto.swdk.auth.v2.entities.desfire

// Android API desugaring backport
