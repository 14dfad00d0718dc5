/*
 * Supplies the English wording for the app's interface as one stateless singleton whose every
 * property is a fixed constant, set once when the object loads and never changed. The constants
 * run area by area, as their text shows: sign-in and sign-up, guest tabs, event registration and
 * manual payment, passes and PDFs, the alumni directory and profile privacy, photo frame and
 * gallery, then the volunteer scanner, search, distribution, spot registration, walkie-talkie and
 * sync, and finally community feed, connections and polls. Callers reach these values through the
 * AppStrings type, so code holding an AppStrings reference reads the same property names whichever
 * language object it was given. Nothing here formats, validates or stores input.
 */
package com.renvovex.app.ui

/**
 * Being an object, only one instance exists, and internal keeps it visible to this module alone.
 * Each member overrides an AppStrings property of the same name and type, so a property added to
 * AppStrings without a default will not compile until an English value is supplied here.
 */
internal object EnStrings : AppStrings {
    /**
     * The one Boolean in this set; it is fixed at false for the English strings, while every other
     * member is a String.
     */
    override val isBn: Boolean = false
    override val appTitle: String = "Renvovex"
    /**
     * Kept in Bangla script inside the English set because the toggle offers the other language;
     * translating it into English would make the button name the language already in use.
     */
    override val langToggleLabel: String = "বাংলা"
    override val okLabel: String = "OK"
    override val cancelLabel: String = "Cancel"
    override val clearLabel: String = "Clear"
    override val doneLabel: String = "Done"
    override val findLabel: String = "Find"
    override val loginTitle: String = "Sign In to Institution"
    override val loginSubtitle: String = "Unified Alumni & Event Volunteer App"
    override val tenantHostLabel: String = "Institution Domain / Host"
    override val testConnection: String = "Verify Host"
    /**
     * Shows the mobile prefix in both Latin and Bangla digits, telling users either form may be
     * typed; the same pairing recurs in the registration, sender-mobile, directory search,
     * volunteer search and spot-registration phone labels.
     */
    override val phoneOrEmailLabel: String = "Phone (017... / ০১৭...) or Email"
    /**
     * Ends in a colon with no trailing space, so any phone number shown after it needs its own
     * separator.
     */
    override val phoneNormalizedHint: String = "Normalized BD Phone:"
    override val passwordLabel: String = "Password"
    /**
     * States that login uses a password and that an SMS code is not mandatory; because it
     * describes behaviour, it has to change if sign-in ever requires an SMS code.
     */
    override val noOtpBadge: String = "Password Login • No Mandatory SMS OTP"
    override val signInButton: String = "Sign In"
    override val signingIn: String = "Signing in..."
    override val connectedInstitution: String = "Connected Institution"

    /**
     * Same English text as signInButton, but a separate key, so the tab and the button can be
     * worded differently in another language.
     */
    override val signInTab: String = "Sign In"
    /**
     * Matches createAccountButton in English while staying an independent key, for the same reason
     * as the sign-in pair.
     */
    override val createAccountTab: String = "Create Account"
    override val createAccountTitle: String = "Create Alumni / Guest Account"
    override val createAccountButton: String = "Create Account"
    override val creatingAccount: String = "Creating account..."
    override val regFullNameLabel: String = "Full Name"
    override val regPhoneLabel: String = "BD Mobile Number (017... / ০১৭...)"
    /**
     * Stresses that email is optional at sign-up; contactEmailOptional carries the same message
     * for registration forms.
     */
    override val regEmailOptionalLabel: String = "Email (Optional — not required)"
    override val confirmPasswordLabel: String = "Confirm Password"
    override val passwordMismatchError: String = "Passwords do not match."
    /**
     * The text states an eight-character minimum; if that minimum changes, this number must change
     * with it.
     */
    override val passwordLengthError: String = "Password must be at least 8 characters."
    /**
     * Names 013 through 019 as the accepted mobile prefixes; the range in this sentence must stay
     * equal to the range the phone check accepts.
     */
    override val invalidBdPhoneError: String = "Enter a valid Bangladesh mobile number (013-019)."
    override val signUpConsentDirectoryLabel: String = "Show my profile in Institution Directory"

    override val guestModeLabel: String = "Guest Mode"
    override val volunteerModeLabel: String = "Volunteer Mode"
    override val guestShellTitle: String = "Guest / Alumni Mode"
    /**
     * Lists every guest feature in one sentence, so adding or dropping a guest feature leaves this
     * list out of date unless it is edited too.
     */
    override val guestShellBody: String = "Access your Event Schedule, Registrations, Manual Payments, Offline QR E-Pass, Bangla Receipt, Alumni Directory, Photo Frame, and Gallery."

    override val guestTabHome: String = "Home"
    override val guestTabCommunity: String = "Community"
    override val guestTabPasses: String = "Passes"
    override val guestTabDirectory: String = "Directory"
    override val guestTabMedia: String = "Media"

    override val refreshLabel: String = "Refresh"
    override val loadingLabel: String = "Loading..."
    override val closeLabel: String = "Close"

    override val upcomingEventsTitle: String = "Upcoming Reunion Events"
    override val noEventsPublished: String = "No published events yet."
    /**
     * Same text as quickRegisterProxy; two keys let the event-card button and the quick action
     * change separately.
     */
    override val registerNowButton: String = "Register / Proxy"
    override val proxyAllowedBadge: String = "Proxy Registration Supported"

    override val quickRegisterProxy: String = "Register / Proxy"
    override val quickMyEpass: String = "My E-Pass"
    override val quickPhotoFrame: String = "Photo Frame"

    override val pushAlertsTitle: String = "Reunion Push Alerts"
    override val pushAlertsActive: String = "Device registered for announcements"
    override val pushAlertsOff: String = "Alerts paused on this device"
    override val enablePushButton: String = "Enable Alerts"
    override val disablePushButton: String = "Pause Alerts"

    override val scheduleTitle: String = "Event Schedule"
    override val noScheduleItems: String = "No schedule items published for this event yet."

    override val announcementsTitle: String = "Announcements"
    override val noAnnouncements: String = "No announcements posted yet."
    /**
     * Written in capitals as badge text, like the pass and payment status words further down.
     */
    override val urgentBadge: String = "URGENT"
    override val pinnedBadge: String = "PINNED"

    override val regSheetTitle: String = "Event Registration"
    override val selfFamilyMode: String = "Self / Family"
    override val proxyMode: String = "Proxy / On-Behalf"
    override val proxyModeHint: String = "Register senior alumni or relatives without requiring email or individual login."
    override val primaryContactName: String = "Primary Alumni / Contact Name"
    override val contactEmailOptional: String = "Email (Optional)"
    override val notesOptionalLabel: String = "Notes (Optional)"
    override val attendeesSectionTitle: String = "Attendees & T-Shirt Size"
    override val addAttendeeButton: String = "Add Family / Guest"
    override val removeAttendeeLabel: String = "Remove"
    override val totalFeeLabel: String = "Total Fee"
    override val submitRegistrationButton: String = "Submit Registration"
    /**
     * Sends the user to the Passes tab by name, so renaming guestTabPasses means rewording this
     * sentence too.
     */
    override val registrationCreatedMsg: String = "Registration created! Submit payment in the Passes tab."

    override val dueLabel: String = "Due"
    override val paidAmountLabel: String = "Paid"

    /**
     * Asserts that passes are stored offline in an encrypted vault; keep the wording true to where
     * passes are actually kept.
     */
    override val offlineVaultReadyBadge: String = "Offline Ready • Stored in Encrypted Vault"
    override val myPassesTitle: String = "Digital QR E-Passes (Offline Accessible)"
    override val noPassesYetHint: String = "Approved paid registrations appear here with offline QR E-Passes."

    override val myRegistrationsTitle: String = "My Registrations & Payments"
    /**
     * Refers to the Home tab by name and must follow any rename of guestTabHome.
     */
    override val noRegistrationsYetHint: String = "No registrations yet. Register from the Home tab."
    override val submitPaymentButton: String = "Submit Manual Payment"
    override val downloadReceiptPdf: String = "Bangla Receipt PDF"
    override val downloadEpassPdf: String = "E-Pass PDF"

    /**
     * Two pass states, shown as capitalised display text.
     */
    override val passStatusActive: String = "ACTIVE"
    override val passStatusRevoked: String = "REVOKED"

    /**
     * Three payment states; PARTIAL sits between PAID and PENDING and pairs with the Due and Paid
     * labels above.
     */
    override val paymentStatusPaid: String = "PAID"
    override val paymentStatusPending: String = "PENDING"
    override val paymentStatusPartial: String = "PARTIAL"

    override val paymentModalTitle: String = "Manual Payment Submission"
    /**
     * Names four payment methods in the prompt; adding or removing a method makes this list stale
     * unless it is edited too.
     */
    override val selectPaymentMethod: String = "Select Method (bKash / Nagad / Bank / Cash)"
    /**
     * Amounts are labelled in BDT, the currency also named in enterValidAmountError.
     */
    override val paymentAmountLabel: String = "Amount (BDT)"
    override val txnReferenceLabel: String = "Transaction ID / Reference"
    override val payerPhoneLabel: String = "Sender Mobile (017... / ০১৭...)"
    override val attachProofButton: String = "Attach Screenshot Proof"
    override val proofAttachedLabel: String = "Proof attached"
    override val submitPaymentSubmit: String = "Submit for Verification"
    /**
     * Names who verifies manual payments; keep it aligned with the roles that actually approve
     * them.
     */
    override val paymentSubmittedMsg: String = "Payment submitted for Batch Rep / Treasurer verification."

    /**
     * A bare word with no trailing space, so a page number placed after it needs its own
     * separator.
     */
    override val pdfPagePrefix: String = "Page"
    override val pdfOpenExternal: String = "Open / Print"
    override val pdfShareLabel: String = "Share PDF"
    override val pdfPreviousPage: String = "Prev"
    override val pdfNextPage: String = "Next"

    override val directoryTitle: String = "Alumni Directory"
    /**
     * Search hint offering name, code or phone, with the phone prefix again in both digit forms.
     */
    override val directorySearchPlaceholder: String = "Name, Code, or Phone (০১৭../017..)"
    override val myProfileButton: String = "My Profile & Privacy"

    override val filterBatchLabel: String = "Batch"
    override val filterCityLabel: String = "City"
    override val filterProfessionLabel: String = "Profession"
    override val filterBloodLabel: String = "Blood Group"
    /**
     * Same English as connFilterAll and pollFilterAll; three keys keep the directory, connection
     * and poll filters independently translatable.
     */
    override val allFilterLabel: String = "All"

    override val loadMoreLabel: String = "Load More"
    override val noDirectoryMatches: String = "No alumni matched your filters."

    override val myProfileTitle: String = "My Alumni Profile & Privacy"
    override val professionLabel: String = "Profession"
    override val organizationLabel: String = "Organization / Workplace"
    override val cityLabel: String = "Current City"
    override val countryLabel: String = "Country"
    override val bloodGroupLabel: String = "Blood Group"
    override val emergencyContactLabel: String = "Emergency Contact Phone"
    override val bioBnLabel: String = "Bio (Bangla)"
    override val bioEnLabel: String = "Bio (English)"
    override val uploadPortraitButton: String = "Upload Portrait Photo"
    override val saveProfileButton: String = "Save Profile & Privacy"
    override val profileSavedMsg: String = "Alumni profile and privacy controls saved."
    override val privacySectionTitle: String = "Privacy Controls"
    /**
     * Claims that blood group and emergency contact start as Private; the sentence must stay true
     * to the defaults the profile form loads.
     */
    override val privacyDefaultHint: String = "Blood group and emergency contact remain Private by default."
    override val directoryVisibilityLabel: String = "Directory Visibility"
    override val bloodVisibilityLabel: String = "Blood Group Visibility"
    override val emergencyVisibilityLabel: String = "Emergency Contact Visibility"

    /**
     * Four visibility levels; visConnections is a separate level from visMembers.
     */
    override val visPrivate: String = "Private"
    override val visMembers: String = "Members"
    override val visPublic: String = "Public"
    override val visConnections: String = "Connections"

    override val subtabPhotoFrame: String = "Photo Frame"
    override val subtabGallery: String = "Photo Gallery"

    /**
     * The escaped quotes put literal quotation marks around the phrase in the displayed title.
     */
    override val photoFrameTitle: String = "\"I am Attending\" Photo Frame"
    override val pickYourPhotoButton: String = "Pick Your Photo"
    override val frameEventLabel: String = "Event Title"
    override val frameNameLabel: String = "Display Name"
    override val frameBatchLabel: String = "Batch / Passing Year"
    override val frameThemeLabel: String = "Frame Theme"
    override val saveToGalleryButton: String = "Save PNG to Gallery"
    override val shareFrameButton: String = "Share Frame"
    /**
     * The 1080x1080 size and the Pictures/Renvovex folder are stated as facts after saving. Keep
     * them identical to the real export size and save location.
     */
    override val savedToGalleryMsg: String = "Saved 1080x1080 PNG to Pictures/Renvovex!"

    override val galleryTitle: String = "Event Photo Gallery"
    override val noAlbumsHint: String = "No published photo albums yet."
    override val noPhotosHint: String = "No photos in this album yet."

    override val logoutLabel: String = "Sign Out"

    override val selectBatchPrompt: String = "Tap to choose batch"
    /**
     * Shows a sample year in Latin and Bangla digits, matching the two-digit-form convention used
     * for phone hints.
     */
    override val searchBatchPlaceholder: String = "Search batch name, code, or year (2012 / ২০১২)"
    override val allBatchesLabel: String = "All Batches"
    override val noBatchesFound: String = "No matching batches found."

    /**
     * Four meal options; food preference and distribution screens show these words.
     */
    override val foodStandard: String = "Standard"
    override val foodVegetarian: String = "Vegetarian"
    override val foodHalalSpecial: String = "Halal Special"
    override val foodChildMeal: String = "Child Meal"

    override val hostPhonePasswordRequired: String = "Host, phone/email, and password are required."
    override val hostFullNameRequired: String = "Institution host and full name are required."
    override val unableToConnectHost: String = "Unable to connect to host."
    override val loginFailedMsg: String = "Login failed."
    /**
     * Shares its English text with registrationFailedMsg; both keys exist so sign-up and event
     * registration failures can be worded apart.
     */
    override val signupFailedMsg: String = "Registration failed."
    override val pushRegisterFailedMsg: String = "Failed to register push token."
    override val registrationFailedMsg: String = "Registration failed."
    override val paymentFailedMsg: String = "Payment submission failed."
    override val receiptPdfLoadFailedMsg: String = "Failed to load receipt PDF."
    override val epassPdfLoadFailedMsg: String = "Failed to load E-Pass PDF."
    override val profileUpdateFailedMsg: String = "Failed to update profile."
    override val portraitUpdatedMsg: String = "Portrait photo updated."
    override val photoUploadFailedMsg: String = "Photo upload failed."

    /**
     * Asks for an Event ULID, the same identifier labelled by eventUlidLabel in the sync area.
     */
    override val selectEventUlidFirst: String = "Select or enter an Event ULID first."
    /**
     * A prefix without trailing punctuation, so whatever follows it needs its own separator.
     */
    override val snapshotDownloadedPrefix: String = "Snapshot downloaded"
    override val snapshotDownloadFailedMsg: String = "Snapshot download failed."
    override val expiredCacheClearedMsg: String = "Expired snapshot cache cleared."
    override val activeSnapshotNotExpiredMsg: String = "Active snapshot has not expired yet."
    /**
     * Ends with the word "for", so the name of the attendee belongs right after it, separated by a
     * space.
     */
    override val manualCheckInQueuedPrefix: String = "Manual check-in queued for"
    override val downloadSnapshotSelectTierMsg: String = "Download an active event snapshot and select a fee tier first."
    override val spotRegFailedMsg: String = "Spot registration failed."
    override val primaryContactRequired: String = "Primary contact name is required."
    override val allAttendeeNamesRequired: String = "All attendee names are required."
    override val selectTierEveryAttendee: String = "Select a fee tier for every attendee."
    override val noPaymentMethodsConfigured: String = "No active manual payment methods configured."
    override val selectPaymentMethodError: String = "Select a payment method."
    override val enterValidAmountError: String = "Enter a valid amount (>= 1 BDT)."
    override val fullNameRequiredError: String = "Full name is required."
    /**
     * Points to the Open and Share buttons below; their texts come from pdfOpenExternal and
     * pdfShareLabel, so this sentence should keep matching them.
     */
    override val unablePreviewPdfInline: String = "Unable to preview PDF page inline. Use Open / Share below."
    override val noShareHandlerError: String = "No share handler available."
    override val noPdfAppError: String = "No PDF app installed."
    override val savePngFailedError: String = "Failed to save PNG."
    override val shareImageFailedError: String = "Unable to share image."
    override val galleryPhotoDesc: String = "Gallery Photo"

    override val deviceRevokedTitle: String = "Volunteer Device Revoked"
    /**
     * Tells the user that cached data and credentials have been wiped; it should only appear once
     * that wipe has happened.
     */
    override val deviceRevokedBanner: String = "This device was revoked by the organizer. All cached event data and credentials have been wiped. Sign out to switch accounts."
    override val signOutSwitchAccount: String = "Sign Out / Switch Account"
    override val counterCodeLabel: String = "Counter"
    override val tabScanner: String = "Scanner"
    override val tabSearch: String = "Search"
    override val tabDistribute: String = "Distribute"
    override val tabSpotReg: String = "Spot Reg"
    override val tabWalkie: String = "Walkie"
    override val tabSync: String = "Sync"

    /**
     * Names Ed25519 as the signature scheme; spotPassOfflineNotice and spotIssuedOnline name it
     * too, and all three must change together.
     */
    override val scannerTitle: String = "Offline Ed25519 QR Scanner"
    override val cameraPermissionRequired: String = "Camera permission is required to scan attendee QR E-Passes offline."
    override val grantCameraPermission: String = "Grant Camera"
    override val enterQrManually: String = "Test / Paste QR"
    override val verifyButton: String = "Verify QR"
    /**
     * Uses a bullet character between the two phrases, as offlineVaultReadyBadge does.
     */
    override val validBadge: String = "VALID PASS • CHECKED IN"
    override val alreadyCheckedInBadge: String = "ALREADY CHECKED IN"
    override val rejectedBadge: String = "INVALID / REJECTED"
    override val snapshotExpiredWarning: String = "Local event snapshot expired. Download a fresh snapshot in Sync."
    /**
     * Refers to the Sync tab by name, as noSnapshotHint and snapshotExpiredWarning do; all three
     * must follow any rename of tabSync.
     */
    override val requiresFreshSnapshotHint: String = "Requires fresh snapshot download in Sync tab."
    override val spotPassOfflineNotice: String = "Same-day Spot Pass verified offline via Ed25519 signature!"
    override val forceCheckInButton: String = "Confirm Duplicate Override"
    /**
     * A prefix for a check-in time; the time needs its own leading space.
     */
    override val checkedInAtPrefix: String = "Checked in at"

    /**
     * The single-line variant; holdToTalkLarge carries the same words over two lines.
     */
    override val holdToTalkShort: String = "HOLD TO TALK"
    override val transmittingNow: String = "TRANSMITTING..."

    override val searchTitle: String = "Offline Manual Search Fallback"
    override val searchPlaceholder: String = "Name, ০১৭../017.., Batch, or REG#"
    override val manualCheckInButton: String = "Manual Check-In"
    override val checkedInTag: String = "Checked In"
    override val unpaidTag: String = "Unpaid"
    override val paidTag: String = "Paid"
    override val noSnapshotHint: String = "Download an event snapshot in the Sync tab first."
    /**
     * Names the local Room database as the search source; it is shown to volunteers, so keep it
     * accurate if storage changes.
     */
    override val noMatchesFound: String = "No matching attendees in local Room DB."

    override val distributeTitle: String = "Distribution Counter"
    override val selectItemLabel: String = "Select Distribution Item"
    override val totalDistributedLabel: String = "Counter Distributed"
    override val confirmHandoverButton: String = "Hand Over Item"
    override val limitReachedWarning: String = "Maximum per-attendee limit reached!"
    override val foodLabel: String = "Food"
    override val statusLabel: String = "Status"
    /**
     * Lowercase because it reads as a fragment beside a number, not as a standalone label.
     */
    override val maxLabel: String = "max"
    /**
     * Another bare prefix; a count or item name shown after it needs its own separator.
     */
    override val handedSummaryPrefix: String = "Handed"

    override val spotTitle: String = "30-Second Spot Registration"
    override val spotSubtitle: String = "Walk-in guest registration + Cash collection + Instant pass"
    override val fullNameLabel: String = "Guest Full Name"
    override val phoneLabel: String = "BD Mobile Number (০১৭.. / 017..)"
    override val selectBatchLabel: String = "Batch"
    override val selectTierLabel: String = "Category / Fee Tier"
    override val tShirtLabel: String = "T-Shirt Size"
    override val foodPrefLabel: String = "Food Preference"
    override val collectCashLabel: String = "Cash Collected Now"
    override val checkInNowLabel: String = "Check In Immediately"
    override val submitSpotButton: String = "Complete Spot Registration"
    override val spotIssuedOnline: String = "Spot Pass Issued (Ed25519 Signed)"
    override val spotQueuedOffline: String = "Queued Offline for Background Sync"
    override val cashLabel: String = "Cash"

    override val walkieTitle: String = "Offline LAN PTT Walkie-Talkie"
    /**
     * Describes the walkie-talkie as working over UDP multicast without internet; keep the claim
     * true to how the radio actually transmits.
     */
    override val zeroInternetBadge: String = "Zero-Internet Wi-Fi / Hotspot UDP Multicast"
    override val radioServiceActive: String = "Background Radio Active"
    override val radioServiceStopped: String = "Radio Standby (Stopped)"
    override val startRadioService: String = "Start Radio Service"
    override val stopRadioService: String = "Stop Radio"
    override val selectChannelLabel: String = "Select Channel"
    /**
     * The embedded newline splits the label over two lines; a translation needs the same line
     * break to keep that layout.
     */
    override val holdToTalkLarge: String = "HOLD TO TALK\n(PTT)"
    /**
     * Ends in a colon, so a speaker name shown after it needs only a leading space.
     */
    override val activeSpeakerPrefix: String = "Speaking:"
    override val listeningIdle: String = "Listening on LAN..."
    override val walkieEventRequiredMsg: String = "Download or select an active event first to use Walkie-Talkie."

    override val syncTitle: String = "Pre-Event Snapshot & Sync Queue"
    override val eventUlidLabel: String = "Event ULID"
    override val fetchEventsButton: String = "Load Events"
    override val downloadSnapshotButton: String = "Download Offline Snapshot"
    override val syncNowButton: String = "Sync Now"
    override val clearExpiredButton: String = "Clear Expired Cache"
    override val pendingLabel: String = "Pending"
    override val syncedLabel: String = "Synced"
    override val conflictLabel: String = "Conflicts"
    /**
     * The key is failedLabel but its English text is "Retry", so this state's counter is labelled
     * with the action rather than the condition.
     */
    override val failedLabel: String = "Retry"
    override val rejectedLabel: String = "Rejected"
    override val expiresAtLabel: String = "Snapshot Expires"
    /**
     * Capitalised to stand out next to expiresAtLabel when a snapshot has lapsed.
     */
    override val snapshotExpiredLabel: String = "EXPIRED"
    override val attendeesCountLabel: String = "Attendees"
    override val checkedInCountLabel: String = "Checked In"
    override val keyVersionLabel: String = "Key"

    override val communityTitle: String = "Alumni Community"
    override val communitySubtabFeed: String = "Feed"
    override val communitySubtabConnections: String = "Connections"
    override val communitySubtabPolls: String = "Polls"
    override val newPostButton: String = "New Post"
    override val postTitleOptionalLabel: String = "Title (Optional)"
    override val postBodyLabel: String = "Share an update, memory, or question..."
    override val publishPostButton: String = "Publish Post"
    override val postCreatedMsg: String = "Community post published."
    override val postDeletedMsg: String = "Post removed."
    override val postBodyRequiredError: String = "Post content cannot be empty."
    override val noCommunityPostsHint: String = "No community posts yet. Start the conversation!"
    override val postTypeGeneral: String = "General"
    override val postTypeAnnouncement: String = "Announcement"
    override val postTypeMemory: String = "Memory"
    override val postTypeQuestion: String = "Question"
    override val postTypeEventUpdate: String = "Event Update"
    override val reactLike: String = "Like"
    override val reactCelebrate: String = "Celebrate"
    override val reactHeart: String = "Love"
    override val reactSupport: String = "Support"
    override val commentsLabel: String = "Comments"
    override val writeCommentPlaceholder: String = "Write a comment..."
    override val postCommentButton: String = "Post"
    override val noCommentsHint: String = "No comments yet."
    override val commentDeletedMsg: String = "Comment removed."
    override val deleteLabel: String = "Delete"
    override val reportLabel: String = "Report"
    override val reportDialogTitle: String = "Report Content"
    override val reportReasonLabel: String = "Reason"
    override val reportDetailsOptionalLabel: String = "Additional details (Optional)"
    override val submitReportButton: String = "Submit Report"
    override val reportSubmittedMsg: String = "Moderation report submitted for review."
    override val reasonSpam: String = "Spam"
    override val reasonHarassment: String = "Harassment"
    override val reasonMisinformation: String = "Misinformation"
    override val reasonInappropriate: String = "Inappropriate"
    override val reasonOther: String = "Other"
    override val connectButton: String = "Connect"
    override val connectedBadge: String = "Connected"
    override val requestSentBadge: String = "Request Sent"
    override val connectionRequestSentMsg: String = "Connection request sent."
    override val connectionAcceptedMsg: String = "Connection accepted."
    override val connectionDeclinedMsg: String = "Connection declined."
    override val connectionRemovedMsg: String = "Connection removed."
    override val connFilterAll: String = "All"
    override val connFilterAccepted: String = "Accepted"
    override val connFilterIncoming: String = "Incoming"
    override val connFilterOutgoing: String = "Outgoing"
    override val acceptButton: String = "Accept"
    override val declineButton: String = "Decline"
    override val cancelRequestButton: String = "Cancel Request"
    override val removeConnectionButton: String = "Disconnect"
    /**
     * Points users to the Directory tab by name and must follow any rename of guestTabDirectory.
     */
    override val noConnectionsHint: String = "No connections in this view. Connect with alumni from the Directory tab."
    override val pollFilterOpen: String = "Open"
    override val pollFilterClosed: String = "Closed"
    override val pollFilterAll: String = "All"
    override val pollStatusOpen: String = "OPEN"
    override val pollStatusClosed: String = "CLOSED"
    override val pollStatusDraft: String = "DRAFT"
    override val pollAnonymousBadge: String = "Anonymous Ballot"
    override val castVoteButton: String = "Cast Vote"
    /**
     * States that the vote is stored encrypted; the wording is a claim about behaviour and must
     * stay true to it.
     */
    override val voteRecordedMsg: String = "Encrypted vote recorded!"
    /**
     * Names SHA-256 as the receipt hash; if the receipt algorithm changes, this title must change
     * too.
     */
    override val ballotReceiptTitle: String = "Ballot Receipt (SHA-256)"
    override val totalVotesPrefix: String = "Total Votes"
    /**
     * Tells voters that tallies stay hidden until the poll closes; it matches the CLOSED status
     * and should not show for polls whose tallies are visible.
     */
    override val resultsHiddenUntilCloseHint: String = "Live tallies are hidden until this poll closes."
    override val alreadyVotedBadge: String = "Voted"
    override val noPollsHint: String = "No polls available right now."
    override val pollTypeElection: String = "Committee Election"
    override val pollTypeEventDecision: String = "Event Decision"
    override val pollTypeCommunity: String = "Community Poll"
    /**
     * Overlaps in meaning with snapshotExpiredWarning but is a separate key, so the two messages
     * can be worded independently.
     */
    override val snapshotOfflineExpired: String = "The offline event snapshot is gone or expired. Download it again in Sync."
    override val supportSendError: String = "Could not send your message to support."
    override val errorLoadNotifications: String = "Could not load notifications."
    /**
     * Singular form for one notification; errorMarkNotificationsRead below is the plural form for
     * a batch.
     */
    override val errorMarkNotificationRead: String = "Could not mark the notification as read."
    override val errorMarkNotificationsRead: String = "Could not mark notifications as read."
}
