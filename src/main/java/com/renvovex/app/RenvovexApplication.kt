/*
 * Application-wide holder that builds the shared services and wires them together. The keystore
 * provider feeds the database, push registration and both repositories, and a single API client is
 * shared by the gallery loader, the push helper and the repositories. Every property is lazy, so
 * nothing is built until something reads it, and later reads return the same instance.
 */
package com.renvovex.app

import android.app.Application
import com.renvovex.app.core.DeviceKeystoreProvider
import com.renvovex.app.core.RenvovexOfflineDatabase
import com.renvovex.app.data.GalleryMediaLoader
import com.renvovex.app.data.GuestRepository
import com.renvovex.app.data.OfflineOperationsRepository
import com.renvovex.app.data.PdfDocumentHelper
import com.renvovex.app.data.PushRegistrationHelper
import com.renvovex.app.data.RenvovexApiClient

class RenvovexApplication : Application() {
    val keystoreProvider: DeviceKeystoreProvider by lazy { DeviceKeystoreProvider(this) }
    val database: RenvovexOfflineDatabase by lazy {
        RenvovexOfflineDatabase.getInstance(context = this, keystoreProvider = keystoreProvider)
    }
    val apiClient: RenvovexApiClient by lazy { RenvovexApiClient() }
    val pdfDocumentHelper: PdfDocumentHelper by lazy { PdfDocumentHelper(this) }
    val galleryMediaLoader: GalleryMediaLoader by lazy { GalleryMediaLoader(apiClient) }
    val pushRegistrationHelper: PushRegistrationHelper by lazy {
        PushRegistrationHelper(keystoreProvider = keystoreProvider, apiClient = apiClient)
    }
    /**
     * The invalidation callback reads galleryMediaLoader only when it runs, so building repository
     * does not build the loader.
     */
    val repository: OfflineOperationsRepository by lazy {
        OfflineOperationsRepository(
            syncContext = this,
            keystoreProvider = keystoreProvider,
            database = database,
            apiClient = apiClient,
            onAppearanceCacheInvalidated = { galleryMediaLoader.clearAll() },
        )
    }

    /**
     * This repository shares the same database and keystore instances as repository, and it also
     * needs the PDF helper.
     */
    val guestRepository: GuestRepository by lazy {
        GuestRepository(
            keystoreProvider = keystoreProvider,
            database = database,
            apiClient = apiClient,
            pdfDocumentHelper = pdfDocumentHelper,
        )
    }
}
