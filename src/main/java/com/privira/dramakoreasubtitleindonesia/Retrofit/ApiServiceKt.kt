/*
 * Holds the default app_name header value used by ApiService.
 */
@file:JvmName("ApiServiceKt")

package com.privira.dramakoreasubtitleindonesia.Retrofit

var appName = "com.privira.dramakoreasubtitleindonesia:7.0"
