package com.renvovex.app.ui.guest

import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Issue 10: directory, profile, connections, community, polls, gallery and photo frame, from sign-in. */
class GuestCommunityAndMediaTest : GuestFlowBase() {

    private fun count(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun directorySearchesByNameAndBatchPagesAndSendsAConnectionRequest() {
        signIn()
        tap(s.guestTabDirectory)
        tap(s.loadMoreLabel)
        compose.waitUntil(20_000) { !has(s.loadMoreLabel) }
        type("Search name, code, or email...", "Rahim")
        tap("Apply")
        waitFor("Rahim Uddin")
        assertFalse(has("Karim Hossain"))
        type("Search name, code, or email...", "")
        tap("Batch, City, Profession & Blood Filter")
        compose.onAllNodesWithText("All Batches")[0].performSemanticsAction(SemanticsActions.OnClick)
        tap("SSC 2015")
        tap("Close & Apply")
        waitFor("SSC 2015", substring = true)
        assertFalse(has("SSC 2005 (2005)", substring = true))
        tap("Connect")
        waitFor("Request Pending")
    }

    @Test
    fun editsAndSavesTheProfileAndUploadsAPortrait() {
        signIn()
        tap(s.guestTabDirectory)
        tap("My Profile & Privacy")
        type(s.professionLabel, "Surgeon")
        tap(s.visPublic)
        tap(s.saveProfileButton)
        waitFor(s.profileSavedMsg)
        tap("My Profile & Privacy")
        tap(s.uploadPortraitButton)
        pickImage()
        waitFor(s.portraitUpdatedMsg)
    }

    @Test
    fun acceptsAnIncomingConnection() {
        signIn()
        tap(s.guestTabCommunity)
        tap(s.communitySubtabConnections)
        tap(s.acceptButton)
        compose.waitUntil(20_000) { count(s.connectedBadge) == 2 }
    }

    @Test
    fun postsCommentsReactsReportsAndDeletes() {
        signIn()
        tap(s.guestTabCommunity)
        waitFor("Found my old class photo from 2005!")
        tap(s.newPostButton)
        tap(s.publishPostButton)
        waitFor(s.postBodyRequiredError)
        type(s.postBodyLabel, "See you all at the reunion!")
        tap(s.publishPostButton)
        waitFor("See you all at the reunion!")
        val liked = count("${s.reactLike} 1")
        tap("${s.reactLike} 0")
        compose.waitUntil(20_000) { count("${s.reactLike} 1") == liked + 1 }
        tap("${s.commentsLabel} (0)")
        type(s.writeCommentPlaceholder, "Count me in")
        tap(s.postCommentButton)
        waitFor("Count me in")
        compose.onAllNodesWithContentDescription(s.closeLabel)[0].performClick()
        tap(s.reportLabel)
        tap(s.submitReportButton)
        waitFor(s.reportSubmittedMsg)
        tap(s.deleteLabel)
        compose.waitUntil(20_000) { !has("See you all at the reunion!") }
    }

    @Test
    fun votesInAnOpenPollAndFiltersClosedOnes() {
        signIn()
        tap(s.guestTabCommunity)
        tap(s.communitySubtabPolls)
        waitFor("Should the association fund a new library?")
        assertFalse(has(s.alreadyVotedBadge))
        tap(s.castVoteButton)
        waitFor(s.alreadyVotedBadge)
        tap(s.pollFilterClosed)
        waitFor("Best month for the 2010 batch tour?")
    }

    @Test
    fun opensAnAlbumAndShowsItsPhotos() {
        signIn()
        tap(s.guestTabMedia)
        tap(s.subtabGallery)
        tap("Campus memories", substring = true)
        compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription(s.galleryPhotoDesc).fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun makesSavesAndSharesAFramedPhoto() {
        signIn()
        tap(s.guestTabMedia)
        tap(s.pickYourPhotoButton)
        pickImage()
        val saved = ByteArrayOutputStream()
        val resolver = shadowOf(compose.activity.contentResolver)
        resolver.setNextDatabaseIdForInserts(7)
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7), saved)
        tap(s.saveToGalleryButton)
        waitFor(s.savedToGalleryMsg)
        val values = resolver.insertStatements.last().contentValues
        assertEquals("Pictures/Renvovex", values.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        assertEquals(0x89.toByte(), saved.toByteArray()[0])
        tap(s.shareFrameButton)
        val chooser = shadowOf(compose.activity).nextStartedActivity
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.authority!!.endsWith(".fileprovider"))
    }
}
