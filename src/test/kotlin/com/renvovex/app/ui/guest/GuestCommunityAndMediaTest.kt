package com.renvovex.app.ui.guest

import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.renvovex.stubs.server.Alumni
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Issue 10: directory, profile, connections, community, polls, gallery and photo frame, from sign-in. */
class GuestCommunityAndMediaTest : GuestFlowBase() {

    @Test
    fun directorySearchesByBatchAndNamePagesAndSendsAConnectionRequest() {
        tap(s.guestTabDirectory)
        app.waitFor("Rahim Uddin") // the directory load that sign-in started is over
        synchronized(app.server.store.lock) {
            repeat(12) { i -> Alumni("EXTRA$i", "ALM-2015-09$i", null).apply { fullName = "Zz Member $i" }.also { app.server.store.alumni[it.id] = it } }
        }
        tap("Apply")
        waitUntil { compose.onAllNodes(hasText(s.loadMoreLabel) and isEnabled()).fetchSemanticsNodes().isNotEmpty() } // reloaded
        tap(s.loadMoreLabel)
        app.waitFor("Zz Member 11")
        assertTrue(app.gone(s.loadMoreLabel))
        tap("Batch, City, Profession & Blood Filter")
        tap("All Batches")
        tap("SSC 2005")
        tap("Apply")
        waitUntil { app.gone("Zz Member 11") && app.gone("Sadia Islam") } // 2015
        app.waitFor("Tanvir Ahmed") // 2005
        app.type("Search name, code, or email...", "Rahim")
        tap("Apply")
        waitUntil { count("Rahim Uddin") == 1 && app.gone("Tanvir Ahmed") }
        tap("Connect")
        app.waitFor("Request Pending")
    }

    @Test
    fun editsAndSavesTheProfile() {
        tap(s.guestTabDirectory)
        tap("My Profile & Privacy")
        app.type(s.professionLabel, "Surgeon")
        tap(s.visPublic)
        tap(s.saveProfileButton)
        app.waitFor(s.profileSavedMsg)
    }

    @Test
    fun uploadsAPortraitFromThePicker() {
        tap(s.guestTabDirectory)
        tap("My Profile & Privacy")
        tap(s.uploadPortraitButton)
        pickImage()
        app.waitFor(s.portraitUpdatedMsg)
        val photo = synchronized(app.server.store.lock) { app.server.store.alumni.values.single { it.fullName == "Farhana Akter" }.photo }
        assertEquals(0x89.toByte(), photo!![0]) // the picked PNG
    }

    @Test
    fun acceptsAnIncomingConnection() {
        tap(s.guestTabCommunity)
        tap(s.communitySubtabConnections)
        tap(s.acceptButton)
        waitUntil { count(s.connectedBadge) == 2 }
    }

    @Test
    fun postsReactsReportsCommentsAndDeletes() {
        tap(s.guestTabCommunity)
        app.waitFor("Found my old class photo from 2005!")
        tap(s.newPostButton)
        tap(s.publishPostButton)
        app.waitFor(s.postBodyRequiredError)
        app.type(s.postBodyLabel, "See you all at the reunion!")
        tap(s.publishPostButton)
        app.waitFor("See you all at the reunion!")
        val liked = count("${s.reactLike} 1")
        tap("${s.reactLike} 0")
        waitUntil { count("${s.reactLike} 1") == liked + 1 }
        tap(s.reportLabel) // the new post comes first
        tap(s.submitReportButton)
        app.waitFor(s.reportSubmittedMsg)
        tap("${s.commentsLabel} (0)")
        app.type(s.writeCommentPlaceholder, "Count me in")
        tap(s.postCommentButton)
        app.waitFor("Count me in")
        compose.onNodeWithContentDescription(s.closeLabel).performClick()
        tap(s.deleteLabel)
        waitUntil { app.gone("See you all at the reunion!") }
    }

    @Test
    fun votesInAnOpenPollAndFiltersClosedOnes() {
        tap(s.guestTabCommunity)
        tap(s.communitySubtabPolls)
        app.waitFor("Should the association fund a new library?")
        assertTrue(app.gone(s.alreadyVotedBadge))
        tap(s.castVoteButton)
        app.waitFor(s.alreadyVotedBadge)
        tap(s.pollFilterClosed)
        app.waitFor("Best month for the 2010 batch tour?")
    }

    @Test
    fun opensAnAlbumAndShowsItsPhotos() {
        tap(s.guestTabMedia)
        tap(s.subtabGallery)
        app.waitFor("Photo 3") // the first album's photos
        tap("Campus memories", substring = true)
        waitUntil { app.gone("Photo 3") && countImages(s.galleryPhotoDesc) == 2 }
    }

    @Test
    fun makesSavesAndSharesAFramedPhoto() {
        tap(s.guestTabMedia)
        tap(s.pickYourPhotoButton)
        pickImage()
        val saved = ByteArrayOutputStream()
        val resolver = shadowOf(activity().contentResolver)
        resolver.setNextDatabaseIdForInserts(0) // the next insert gets id 1
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved)
        tap(s.saveToGalleryButton)
        app.waitFor(s.savedToGalleryMsg)
        val values = resolver.insertStatements.last().contentValues
        assertEquals("Pictures/Renvovex", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        assertEquals(0x89.toByte(), saved.toByteArray()[0])
        tap(s.shareFrameButton)
        var chooser: Intent? = null
        waitUntil {
            chooser = generateSequence { shadowOf(activity()).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }
            chooser != null
        }
        val shared = chooser!!.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.authority!!.endsWith(".fileprovider"))
    }
}
