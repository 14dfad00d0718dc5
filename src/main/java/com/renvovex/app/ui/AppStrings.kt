/*
 * Declares every piece of user-visible text as an abstract String property, so each implementation
 * of AppStrings supplies one complete set of labels and screens read their text through it. A few
 * default methods turn server-side codes for post types, poll types, reactions, report reasons and
 * food preferences into those labels, and return the raw code when it is not recognised. The four
 * properties at the end are default getters that forward to other labels, so implementations need
 * not provide them. The interface holds no state of its own; every value comes from whichever
 * implementation is in use.
 */
package com.renvovex.app.ui

/**
 * Adding an abstract member here forces every implementation to supply it before the code
 * compiles; giving it a default getter, as the aliases at the end do, avoids that.
 */
interface AppStrings {
    /**
     * The single Boolean member; every other abstract property in the interface is a String.
     */
    val isBn: Boolean

    // Staff login
    val appTitle: String
    val loginTitle: String
    val loginSubtitle: String
    val signInTab: String
    val createAccountTab: String
    val createAccountTitle: String
    val phoneOrEmailLabel: String
    val passwordLabel: String
    val signInButton: String
    val tenantHostLabel: String
    val unableToConnectHost: String
    val langToggleLabel: String

    // Auth registration/validation fields
    val fullNameLabel: String
    val confirmPasswordLabel: String
    val createAccountButton: String
    /**
     * Only message texts live here; no validation is done in this interface, so rewording these
     * changes nothing about which input is accepted.
     */
    val invalidBdPhoneError: String
    val passwordLengthError: String
    val passwordMismatchError: String
    val fullNameRequiredError: String
    val phoneNormalizedHint: String
    val signUpConsentDirectoryLabel: String

    // Event selection gateway
    val eventUlidLabel: String
    val fetchEventsButton: String
    val noEventsPublished: String
    val enterQrManually: String
    val selectEventUlidFirst: String

    // Main tabs
    val tabSpotReg: String
    val tabSync: String
    val tabWalkie: String
    val tabSearch: String
    val tabScanner: String
    val tabDistribute: String

    // Spot Reg
    val spotTitle: String
    val spotSubtitle: String
    val registerNowButton: String
    val spotPassOfflineNotice: String
    val submitSpotButton: String
    val spotIssuedOnline: String
    val spotQueuedOffline: String
    val spotRegFailedMsg: String

    // Sync Status
    val syncTitle: String
    val zeroInternetBadge: String
    val offlineVaultReadyBadge: String
    val downloadSnapshotButton: String
    val limitReachedWarning: String
    val syncNowButton: String
    val loadMoreLabel: String
    val clearExpiredButton: String
    val pendingLabel: String
    val syncedLabel: String
    val failedLabel: String
    val conflictLabel: String
    val noSnapshotHint: String
    val snapshotDownloadFailedMsg: String
    val downloadSnapshotSelectTierMsg: String
    val expiredCacheClearedMsg: String
    val expiresAtLabel: String
    val keyVersionLabel: String
    val requiresFreshSnapshotHint: String

    // Radio
    val walkieTitle: String
    val startRadioService: String
    val stopRadioService: String
    val radioServiceActive: String
    val radioServiceStopped: String
    val testConnection: String
    val listeningIdle: String
    val transmittingNow: String
    val walkieEventRequiredMsg: String

    // Dispatcher / Search
    val searchTitle: String
    val searchPlaceholder: String
    val findLabel: String
    val allBatchesLabel: String
    val searchBatchPlaceholder: String
    val selectBatchPrompt: String
    val selectBatchLabel: String
    val noBatchesFound: String
    val noMatchesFound: String

    // Scanner
    val scannerTitle: String
    val verifyButton: String
    val cameraPermissionRequired: String
    val grantCameraPermission: String
    val noPassesYetHint: String

    // QR Verification results
    val validBadge: String
    val alreadyCheckedInBadge: String
    val urgentBadge: String
    val snapshotExpiredWarning: String
    val manualCheckInButton: String
    val manualCheckInQueuedPrefix: String
    val forceCheckInButton: String
    val counterCodeLabel: String
    val selectItemLabel: String
    val handedSummaryPrefix: String
    val checkedInTag: String
    val proxyAllowedBadge: String
    val passStatusActive: String
    val passStatusRevoked: String

    // Distribution
    val distributeTitle: String
    val foodLabel: String
    val confirmHandoverButton: String
    val totalDistributedLabel: String
    val snapshotDownloadedPrefix: String

    // Common labels
    val selectChannelLabel: String
    val cancelLabel: String
    val clearLabel: String
    val statusLabel: String
    val dueLabel: String
    val loadingLabel: String
    val deleteLabel: String
    val doneLabel: String
    val okLabel: String
    val closeLabel: String
    val refreshLabel: String

    // Bottom navigation & screens
    val communityTitle: String
    val directoryTitle: String
    val directorySearchPlaceholder: String
    val noDirectoryMatches: String
    val announcementsTitle: String
    val myPassesTitle: String
    val myProfileTitle: String
    val myRegistrationsTitle: String
    val logoutLabel: String
    val signOutSwitchAccount: String
    val upcomingEventsTitle: String
    val signupFailedMsg: String
    val loginFailedMsg: String
    val creatingAccount: String
    val signingIn: String

    // Community tabs & CRUD
    val communitySubtabFeed: String
    val communitySubtabConnections: String
    val communitySubtabPolls: String
    val newPostButton: String
    /**
     * The five postType labels are what communityPostTypeLabel returns for its matching codes, so
     * a new post type needs both a property here and a branch in that helper.
     */
    val postTypeGeneral: String
    val postTypeAnnouncement: String
    val postTypeMemory: String
    val postTypeQuestion: String
    val postTypeEventUpdate: String
    val postTitleOptionalLabel: String
    val postBodyLabel: String
    val postBodyRequiredError: String
    val publishPostButton: String
    val postCreatedMsg: String
    val noCommunityPostsHint: String
    val noAnnouncements: String
    val commentsLabel: String
    val noCommentsHint: String
    val writeCommentPlaceholder: String
    val postCommentButton: String
    val postDeletedMsg: String
    val commentDeletedMsg: String
    /**
     * Returned by reactionLabel for the codes like, heart, celebrate and support.
     */
    val reactLike: String
    val reactHeart: String
    val reactCelebrate: String
    val reactSupport: String
    val reportLabel: String
    val reportDialogTitle: String
    val reportReasonLabel: String
    val reportDetailsOptionalLabel: String
    val submitReportButton: String
    val reportSubmittedMsg: String
    /**
     * Returned by reportReasonLabel; the code other maps to reasonOther, while any unlisted code
     * is shown as it was passed.
     */
    val reasonSpam: String
    val reasonHarassment: String
    val reasonMisinformation: String
    val reasonInappropriate: String
    val reasonOther: String
    val emergencyContactLabel: String
    val emergencyVisibilityLabel: String
    val portraitUpdatedMsg: String
    val uploadPortraitButton: String

    // Media Gallery & Native Canvas Frames
    val subtabGallery: String
    val subtabPhotoFrame: String
    val galleryTitle: String
    val photoUploadFailedMsg: String
    val noAlbumsHint: String
    val noPhotosHint: String
    val galleryPhotoDesc: String
    val photoFrameTitle: String
    val pickYourPhotoButton: String
    val frameNameLabel: String
    val frameEventLabel: String
    val frameBatchLabel: String
    val frameThemeLabel: String
    val shareFrameButton: String
    val saveToGalleryButton: String
    val savedToGalleryMsg: String
    val savePngFailedError: String
    val shareImageFailedError: String

    // Polls & Voting
    val pollTypeCommunity: String
    val pollTypeEventDecision: String
    /**
     * pollTypeLabel returns this for the code committee_election, so the property name does not
     * match the code it stands for.
     */
    val pollTypeElection: String
    val pollFilterAll: String
    val pollFilterOpen: String
    val pollFilterClosed: String
    val pollStatusOpen: String
    val pollStatusClosed: String
    /**
     * pollTypeLabel covers poll types only; these status labels and the poll filters have no
     * code-mapping helper in this interface.
     */
    val pollStatusDraft: String
    val pollAnonymousBadge: String
    val noPollsHint: String
    val totalVotesPrefix: String
    val resultsHiddenUntilCloseHint: String
    val proofAttachedLabel: String
    val attachProofButton: String
    val castVoteButton: String
    val voteRecordedMsg: String
    val alreadyVotedBadge: String
    val requestSentBadge: String
    val receiptPdfLoadFailedMsg: String
    val ballotReceiptTitle: String

    /**
     * Maps a post type code to its label by exact, case-sensitive match. For example, event_update
     * yields postTypeEventUpdate, but Event_Update or an unknown code such as poll falls to the
     * else branch and is returned unchanged, so the user sees the raw code rather than a blank or
     * an exception.
     */
    fun communityPostTypeLabel(code: String): String =
        when (code) {
            "general" -> postTypeGeneral
            "announcement" -> postTypeAnnouncement
            "memory" -> postTypeMemory
            "question" -> postTypeQuestion
            "event_update" -> postTypeEventUpdate
            else -> code
        }

    /**
     * Same pattern for poll types: community_poll, event_decision and committee_election map to
     * their labels, and anything else, including an empty string, comes back exactly as passed.
     */
    fun pollTypeLabel(code: String): String =
        when (code) {
            "community_poll" -> pollTypeCommunity
            "event_decision" -> pollTypeEventDecision
            "committee_election" -> pollTypeElection
            else -> code
        }

    /**
     * Reaction codes map one-to-one onto the four react labels; an unlisted reaction code is
     * returned verbatim, so a new reaction shows its code until both a branch and a label are
     * added.
     */
    fun reactionLabel(code: String): String =
        when (code) {
            "like" -> reactLike
            "heart" -> reactHeart
            "celebrate" -> reactCelebrate
            "support" -> reactSupport
            else -> code
        }

    /**
     * Report reason codes resolve to the reason labels. The explicit other branch and the else
     * fallback differ: other gets the translated reasonOther, while an unknown code is returned
     * unchanged.
     */
    fun reportReasonLabel(code: String): String =
        when (code) {
            "spam" -> reasonSpam
            "harassment" -> reasonHarassment
            "misinformation" -> reasonMisinformation
            "inappropriate" -> reasonInappropriate
            "other" -> reasonOther
            else -> code
        }

    /**
     * Reads foodStandard, foodVegetarian, foodHalalSpecial and foodChildMeal, which are declared
     * further down; member order in a Kotlin interface does not matter, so they can stay there. As
     * with the other helpers, halal_special yields foodHalalSpecial and an unknown code is echoed
     * back.
     */
    fun foodPreferenceLabel(code: String): String =
        when (code) {
            "standard" -> foodStandard
            "vegetarian" -> foodVegetarian
            "halal_special" -> foodHalalSpecial
            "child_meal" -> foodChildMeal
            else -> code
        }
    /**
     * These properties follow the helper methods but are still abstract, so implementations must
     * supply them just like the ones above.
     */
    val myProfileButton: String
    val pushAlertsTitle: String
    val pushAlertsActive: String
    val pushAlertsOff: String
    val enablePushButton: String
    val disablePushButton: String
    val pushRegisterFailedMsg: String

    // Community feature upgrades
    val connectedBadge: String
    val connectButton: String
    val cancelRequestButton: String
    val acceptButton: String
    val declineButton: String
    val removeConnectionButton: String
    val removeAttendeeLabel: String
    val rejectedBadge: String
    val rejectedLabel: String
    val connFilterAll: String
    val connFilterIncoming: String
    val connFilterOutgoing: String
    val connFilterAccepted: String
    val connectionRequestSentMsg: String
    val connectionAcceptedMsg: String
    val connectionDeclinedMsg: String
    val connectionRemovedMsg: String
    val noConnectionsHint: String
    val noOtpBadge: String
    val pinnedBadge: String
    val privacySectionTitle: String
    val privacyDefaultHint: String
    val bloodVisibilityLabel: String
    val directoryVisibilityLabel: String
    val visPublic: String
    val visMembers: String
    val visConnections: String
    val visPrivate: String
    val bioEnLabel: String
    val bioBnLabel: String
    val bloodGroupLabel: String
    val cityLabel: String
    val countryLabel: String
    val saveProfileButton: String
    val profileSavedMsg: String
    val profileUpdateFailedMsg: String

    // My Passes & E-Pass
    val totalFeeLabel: String
    val paidAmountLabel: String
    val paymentStatusPending: String
    val paymentStatusPartial: String
    val paymentStatusPaid: String
    val submitPaymentButton: String
    val selectTierLabel: String
    val selectTierEveryAttendee: String
    val activeSnapshotNotExpiredMsg: String
    val checkInNowLabel: String
    val snapshotExpiredLabel: String
    val checkedInAtPrefix: String
    val noRegistrationsYetHint: String

    // Device status & quick actions
    val deviceRevokedTitle: String
    val deviceRevokedBanner: String
    val quickRegisterProxy: String
    val quickPhotoFrame: String
    val quickMyEpass: String

    // E-Pass payments, schedule & PDFs
    val paymentModalTitle: String
    val selectPaymentMethod: String
    val selectPaymentMethodError: String
    val noPaymentMethodsConfigured: String
    val cashLabel: String
    val collectCashLabel: String
    val txnReferenceLabel: String
    val payerPhoneLabel: String
    val paymentAmountLabel: String
    val enterValidAmountError: String
    val notesOptionalLabel: String
    val submitPaymentSubmit: String
    val paymentSubmittedMsg: String
    val paymentFailedMsg: String
    val scheduleTitle: String
    val noScheduleItems: String
    val noShareHandlerError: String
    val noPdfAppError: String
    val downloadEpassPdf: String
    val downloadReceiptPdf: String
    val epassPdfLoadFailedMsg: String
    val pdfPagePrefix: String
    val pdfPreviousPage: String
    val pdfNextPage: String
    val pdfShareLabel: String
    val pdfOpenExternal: String
    val unablePreviewPdfInline: String

    // Multi-College Model
    val guestModeLabel: String
    val guestShellTitle: String
    val guestShellBody: String
    val connectedInstitution: String
    val primaryContactName: String
    val primaryContactRequired: String
    val contactEmailOptional: String
    val hostFullNameRequired: String
    val hostPhonePasswordRequired: String
    val phoneLabel: String
    val professionLabel: String
    val organizationLabel: String
    val regSheetTitle: String
    val regFullNameLabel: String
    val regPhoneLabel: String
    val regEmailOptionalLabel: String
    val submitRegistrationButton: String
    val registrationFailedMsg: String
    val attendeesSectionTitle: String
    val attendeesCountLabel: String
    val addAttendeeButton: String
    val foodPrefLabel: String
    val tShirtLabel: String
    val checkedInCountLabel: String
    val allFilterLabel: String

    // Registration sheet extras
    val maxLabel: String
    val paidTag: String
    val unpaidTag: String
    val allAttendeeNamesRequired: String

    // Radio Push-To-Talk
    val activeSpeakerPrefix: String
    val holdToTalkLarge: String
    val holdToTalkShort: String
    /**
     * These four food labels sit under the radio heading yet are the values foodPreferenceLabel
     * returns; removing or renaming one breaks that helper as well.
     */
    val foodChildMeal: String
    val foodVegetarian: String
    val foodStandard: String
    val foodHalalSpecial: String
    val guestTabHome: String
    val guestTabCommunity: String
    val guestTabDirectory: String
    val guestTabPasses: String
    val guestTabMedia: String

    // Directory filters & registration modes
    val filterCityLabel: String
    val filterBatchLabel: String
    val filterBloodLabel: String
    val filterProfessionLabel: String
    val volunteerModeLabel: String
    val registrationCreatedMsg: String
    val selfFamilyMode: String
    val proxyMode: String
    val proxyModeHint: String

    // Offline snapshot state, support and notifications
    val snapshotOfflineExpired: String
    val supportSendError: String
    val errorLoadNotifications: String
    val errorMarkNotificationRead: String
    val errorMarkNotificationsRead: String

    // Other names the screens use for labels declared above
    val attendeeNameLabel: String get() = regFullNameLabel
    /**
     * Forwards to regPhoneLabel the same way, so both names show the same text unless an
     * implementation overrides phoneNumberLabel itself.
     */
    val phoneNumberLabel: String get() = regPhoneLabel
    /**
     * submitLabel reuses the spot submission button text, so any wording change to
     * submitSpotButton also changes every place that reads submitLabel.
     */
    val submitLabel: String get() = submitSpotButton
    /**
     * Reads closeLabel on each access; an implementation may override this getter to give dismiss
     * its own text without touching closeLabel.
     */
    val dismissLabel: String get() = closeLabel
}
