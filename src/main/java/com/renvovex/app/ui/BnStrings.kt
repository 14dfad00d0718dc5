/*
 * Supplies the Bengali text for labels, hints, badges, tab names and error messages by giving a
 * fixed string to each property that AppStrings declares. As a Kotlin object it is created once,
 * on first access, and each member is a val set from a literal at that moment, so no text changes
 * while the app runs. Code that holds an AppStrings reference reads these values whenever this
 * object is the set in use, and isBn tells such code which language it has without inspecting any
 * label. Because each member carries the override modifier, a property whose name does not match
 * one in AppStrings stops compilation.
 */
package com.renvovex.app.ui

/**
 * Holds no mutable state and takes no arguments, so every read of a property returns the same text
 * for the life of the process.
 */
object BnStrings : AppStrings {
    /**
     * Fixed to true for this set, so code holding only an AppStrings can branch on the language
     * with one boolean instead of comparing label texts.
     */
    override val isBn = true

    override val appTitle = "রিউনিভো"
    /**
     * This value names English while the set itself is Bengali, so the toggle shows the language
     * the user would switch to rather than the one now shown.
     */
    override val langToggleLabel = "EN"

    override val okLabel = "ঠিক আছে"
    override val cancelLabel = "বাতিল"
    /**
     * clearLabel, removeAttendeeLabel and deleteLabel hold the same text; they stay separate keys
     * so one screen's wording can change without touching the others.
     */
    override val clearLabel = "মুছুন"
    override val doneLabel = "সম্পন্ন"
    override val findLabel = "খুঁজুন"

    override val loginTitle = "প্রতিষ্ঠানে সাইন ইন করুন"
    override val loginSubtitle = "প্রাক্তন শিক্ষার্থী ও ভলান্টিয়ার অ্যাপ"
    override val tenantHostLabel = "প্রতিষ্ঠানের ডোমেইন / হোস্ট"
    override val testConnection = "হোস্ট যাচাই"
    /**
     * The example prefix is written in both Bengali and Latin digits, so the hint reads correctly
     * whichever keyboard the user types with.
     */
    override val phoneOrEmailLabel = "মোবাইল (০১৭.../017...) বা ইমেইল"
    /**
     * Ends with a colon, so the recognised number is expected to be placed after this text.
     */
    override val phoneNormalizedHint = "স্বীকৃত মোবাইল নম্বর:"
    override val passwordLabel = "পাসওয়ার্ড"
    /**
     * This badge is fixed text; nothing here reads a login setting, so it stays the same even if
     * the sign-in flow changes.
     */
    override val noOtpBadge = "পাসওয়ার্ড লগইন • বাধ্যতামূলক এসএমএস ওটিপি নেই"
    /**
     * signInButton and signInTab share the same text but are separate keys, so the button and the
     * tab can be reworded independently.
     */
    override val signInButton = "সাইন ইন"
    override val signingIn = "লগইন হচ্ছে..."
    override val connectedInstitution = "সংযুক্ত প্রতিষ্ঠান"
    override val signInTab = "সাইন ইন"
    override val createAccountTab = "নতুন অ্যাকাউন্ট"
    override val createAccountTitle = "প্রাক্তন শিক্ষার্থী / অতিথি অ্যাকাউন্ট খুলুন"
    override val createAccountButton = "অ্যাকাউন্ট তৈরি করুন"
    override val creatingAccount = "অ্যাকাউন্ট তৈরি হচ্ছে..."

    override val regFullNameLabel = "পূর্ণ নাম"
    override val regPhoneLabel = "মোবাইল নম্বর (০১৭... / 017...)"
    override val regEmailOptionalLabel = "ইমেইল (ঐচ্ছিক — বাধ্যতামূলক নয়)"
    override val confirmPasswordLabel = "পাসওয়ার্ড নিশ্চিত করুন"
    override val passwordMismatchError = "পাসওয়ার্ড দুটি মেলেনি।"
    /**
     * The minimum of eight characters is written into the text as a Bengali digit; if the length
     * rule changes, this message does not follow it on its own.
     */
    override val passwordLengthError = "পাসওয়ার্ড কমপক্ষে ৮ অক্ষরের হতে হবে।"
    /**
     * The accepted operator range, 013 to 019, is fixed in the text with Bengali digits and must
     * be edited by hand if that range changes.
     */
    override val invalidBdPhoneError = "সঠিক বাংলাদেশি মোবাইল নম্বর দিন (০১৩–০১৯)।"
    override val signUpConsentDirectoryLabel = "প্রতিষ্ঠানের ডিরেক্টরিতে আমার প্রোফাইল দেখান"

    override val guestModeLabel = "অতিথি মোড"
    override val volunteerModeLabel = "ভলান্টিয়ার মোড"
    override val guestShellTitle = "অতিথি / প্রাক্তন শিক্ষার্থী মোড"
    /**
     * One long literal that lists the guest features in a single sentence; the wrapping is only in
     * the source, so the string contains no line break.
     */
    override val guestShellBody =
        "ইভেন্ট সময়সূচি, রেজিস্ট্রেশন, পেমেন্ট, অফলাইন QR ই-পাস, বাংলা মানি রসিদ, অ্যালামনাই ডিরেক্টরি, ফটো ফ্রেম এবং গ্যালারি ব্যবহার করুন।"
    override val guestTabHome = "হোম"
    override val guestTabCommunity = "কমিউনিটি"
    override val guestTabPasses = "ই-পাস"
    override val guestTabDirectory = "ডিরেক্টরি"
    override val guestTabMedia = "গ্যালারি"

    override val refreshLabel = "রিফ্রেশ"
    override val loadingLabel = "লোড হচ্ছে..."
    override val closeLabel = "বন্ধ করুন"

    override val upcomingEventsTitle = "আসন্ন পুনর্মিলনী ইভেন্ট"
    override val noEventsPublished = "এখনো কোনো ইভেন্ট প্রকাশিত হয়নি।"
    /**
     * Same text as quickRegisterProxy, so the list button and the quick action read identically
     * while staying separately editable.
     */
    override val registerNowButton = "নিবন্ধন / প্রক্সি"
    override val proxyAllowedBadge = "প্রক্সি নিবন্ধন সচল"

    override val quickRegisterProxy = "নিবন্ধন / প্রক্সি"
    override val quickMyEpass = "আমার ই-পাস"
    override val quickPhotoFrame = "ফটো ফ্রেম"

    override val pushAlertsTitle = "পুনর্মিলনী নোটিফিকেশন"
    override val pushAlertsActive = "ঘোষণার পুশ অ্যালার্ট চালু আছে"
    override val pushAlertsOff = "এই ডিভাইসে অ্যালার্ট বন্ধ"
    override val enablePushButton = "চালু করুন"
    /**
     * Shares its text with closeLabel; changing one key leaves the other as it is.
     */
    override val disablePushButton = "বন্ধ করুন"

    override val scheduleTitle = "অনুষ্ঠান সূচি"
    override val noScheduleItems = "এই ইভেন্টের সময়সূচি এখনো প্রকাশিত হয়নি।"
    override val announcementsTitle = "জরুরি ঘোষণা"
    override val noAnnouncements = "কোনো ঘোষণা নেই।"
    override val urgentBadge = "জরুরি"
    override val pinnedBadge = "পিন করা"

    override val regSheetTitle = "ইভেন্ট রেজিস্ট্রেশন"
    override val selfFamilyMode = "নিজ / পরিবার"
    override val proxyMode = "প্রক্সি / অন্যের পক্ষে"
    override val proxyModeHint =
        "জ্যেষ্ঠ প্রাক্তন শিক্ষার্থী বা আত্মীয়দের ইমেইল বা লগইন ছাড়াই নিবন্ধন করুন।"
    override val primaryContactName = "মূল অতিথি / নিবন্ধকের নাম"
    override val contactEmailOptional = "ইমেইল (ঐচ্ছিক)"
    override val notesOptionalLabel = "নোট (ঐচ্ছিক)"

    override val attendeesSectionTitle = "অতিথি তালিকা ও টি-শার্ট সাইজ"
    override val addAttendeeButton = "পরিবার / অতিথি যোগ করুন"
    override val removeAttendeeLabel = "মুছুন"
    override val totalFeeLabel = "মোট ফি"
    override val submitRegistrationButton = "রেজিস্ট্রেশন সম্পন্ন করুন"

    /**
     * Refers to the passes tab by the same words that guestTabPasses holds, so renaming that tab
     * means editing this message too.
     */
    override val registrationCreatedMsg = "রেজিস্ট্রেশন সফল হয়েছে! ই-পাস ট্যাব থেকে পেমেন্ট জমা দিন।"
    override val dueLabel = "বকেয়া"
    override val paidAmountLabel = "পরিশোধিত"
    /**
     * Fixed wording about the encrypted vault; this object only supplies the text and plays no
     * part in storage.
     */
    override val offlineVaultReadyBadge = "অফলাইনে প্রস্তুত • এনক্রিপ্টেড ভল্টে সংরক্ষিত"

    override val myPassesTitle = "ডিজিটাল QR ই-পাস (অফলাইন-সক্ষম)"
    override val noPassesYetHint = "পেমেন্ট যাচাইয়ের পর আপনার অফলাইন QR ই-পাস এখানে দেখা যাবে।"
    override val myRegistrationsTitle = "আমার রেজিস্ট্রেশন ও পেমেন্ট"
    /**
     * Points the user to the home tab using the same word as guestTabHome, so the two must be kept
     * in step by hand.
     */
    override val noRegistrationsYetHint = "কোনো রেজিস্ট্রেশন নেই। হোম ট্যাব থেকে নিবন্ধন করুন।"
    override val submitPaymentButton = "ম্যানুয়াল পেমেন্ট জমা দিন"
    override val downloadReceiptPdf = "বাংলা রসিদ PDF"
    override val downloadEpassPdf = "ই-পাস PDF"
    override val passStatusActive = "সক্রিয়"
    /**
     * passStatusRevoked has the same text as cancelLabel, so the same Bengali word appears both as
     * a pass state and as a dialog action.
     */
    override val passStatusRevoked = "বাতিল"
    /**
     * paymentStatusPaid, paidAmountLabel and paidTag all hold the same word, kept as three keys
     * for a status, an amount caption and a tag.
     */
    override val paymentStatusPaid = "পরিশোধিত"
    override val paymentStatusPending = "যাচাই অপেক্ষমাণ"
    override val paymentStatusPartial = "আংশিক পরিশোধ"

    override val paymentModalTitle = "ম্যানুয়াল পেমেন্ট জমা"
    override val selectPaymentMethod = "মাধ্যম নির্বাচন করুন (বিকাশ / নগদ / ব্যাংক / নগদ)"
    override val paymentAmountLabel = "টাকার পরিমাণ (BDT)"
    override val txnReferenceLabel = "ট্রানজেকশন আইডি (TrxID)"
    override val payerPhoneLabel = "প্রেরকের মোবাইল (০১৭... / 017...)"
    override val attachProofButton = "পেমেন্ট স্ক্রিনশট সংযুক্ত করুন"
    override val proofAttachedLabel = "স্ক্রিনশট সংযুক্ত"
    override val submitPaymentSubmit = "যাচাইয়ের জন্য জমা দিন"
    override val paymentSubmittedMsg = "পেমেন্ট জমা হয়েছে। ব্যাচ প্রতিনিধি / কোষাধ্যক্ষ যাচাই করবেন।"

    /**
     * Has no trailing space or colon, unlike manualCheckInQueuedPrefix, so any separator before
     * the page number must come from where this text is joined.
     */
    override val pdfPagePrefix = "পৃষ্ঠা"
    override val pdfOpenExternal = "খুলুন / প্রিন্ট"
    override val pdfShareLabel = "শেয়ার PDF"
    override val pdfPreviousPage = "আগের"
    override val pdfNextPage = "পরের"

    override val directoryTitle = "প্রাক্তন শিক্ষার্থী ডিরেক্টরি"
    /**
     * Shows the mobile prefix in both digit scripts, matching phoneOrEmailLabel, so users see that
     * either form is understood.
     */
    override val directorySearchPlaceholder = "নাম, কোড বা মোবাইল (০১৭../017..)"
    override val myProfileButton = "আমার প্রোফাইল ও প্রাইভেসি"
    override val filterBatchLabel = "ব্যাচ"
    override val filterCityLabel = "শহর"
    override val filterProfessionLabel = "পেশা"
    override val filterBloodLabel = "রক্তের গ্রুপ"
    /**
     * allFilterLabel, connFilterAll and pollFilterAll hold the same word for the "all" choice in
     * three different filter sets.
     */
    override val allFilterLabel = "সকল"
    override val loadMoreLabel = "আরও দেখুন"
    override val noDirectoryMatches = "কোনো প্রাক্তন শিক্ষার্থী পাওয়া যায়নি।"

    /**
     * Same text as myProfileButton, so the button and the screen it opens share one title.
     */
    override val myProfileTitle = "আমার প্রোফাইল ও প্রাইভেসি"
    override val professionLabel = "পেশা"
    override val organizationLabel = "প্রতিষ্ঠান / কর্মস্থল"
    override val cityLabel = "বর্তমান শহর"
    override val countryLabel = "দেশ"
    override val bloodGroupLabel = "রক্তের গ্রুপ"
    override val emergencyContactLabel = "জরুরি যোগাযোগ নম্বর"
    override val bioBnLabel = "সংক্ষিপ্ত পরিচিতি (বাংলা)"
    override val bioEnLabel = "সংক্ষিপ্ত পরিচিতি (ইংরেজি)"
    override val uploadPortraitButton = "প্রোফাইল ছবি আপলোড"
    override val saveProfileButton = "প্রোফাইল ও প্রাইভেসি সংরক্ষণ"
    override val profileSavedMsg = "প্রোফাইল এবং প্রাইভেসি সেটিংস সংরক্ষিত হয়েছে।"
    override val privacySectionTitle = "প্রাইভেসি নিয়ন্ত্রণ"
    /**
     * States that blood group and emergency number start as private; the statement is fixed text
     * and does not read the real defaults.
     */
    override val privacyDefaultHint =
        "রক্তের গ্রুপ এবং জরুরি নম্বর ডিফল্টভাবে ব্যক্তিগত (Private) থাকে।"
    override val directoryVisibilityLabel = "ডিরেক্টরি দৃশ্যমানতা"
    override val bloodVisibilityLabel = "রক্তের গ্রুপ দৃশ্যমানতা"
    override val emergencyVisibilityLabel = "জরুরি নম্বর দৃশ্যমানতা"

    /**
     * The four visibility captions, from private through connections, are plain strings; nothing
     * here ties any of them to a visibility value.
     */
    override val visPrivate = "ব্যক্তিগত"
    override val visMembers = "প্রতিষ্ঠানের সদস্য"
    override val visPublic = "সবার জন্য"
    override val visConnections = "সংযোগকৃত"

    override val subtabPhotoFrame = "ফটো ফ্রেম"
    override val subtabGallery = "ফটো গ্যালারি"
    /**
     * The inner quotation marks are escaped, so the title shows them literally around the quoted
     * phrase.
     */
    override val photoFrameTitle = "\"আমি যাচ্ছি\" ফটো ফ্রেম"
    override val pickYourPhotoButton = "আপনার ছবি নির্বাচন করুন"
    override val frameEventLabel = "ইভেন্টের নাম"
    override val frameNameLabel = "প্রদর্শিত নাম"
    override val frameBatchLabel = "ব্যাচ / পাসের বছর"
    override val frameThemeLabel = "ফ্রেম থিম"
    override val saveToGalleryButton = "গ্যালারিতে PNG সেভ"
    override val shareFrameButton = "ফ্রেম শেয়ার করুন"
    /**
     * The size 1080×1080 and the folder path Pictures/Renvovex are fixed text here. They stay
     * correct only while the saved image matches them.
     */
    override val savedToGalleryMsg = "১০৮০×১০৮০ PNG Pictures/Renvovex ফোল্ডারে সেভ হয়েছে!"

    override val galleryTitle = "ইভেন্ট ফটো গ্যালারি"
    override val noAlbumsHint = "এখনো কোনো অ্যালবাম প্রকাশিত হয়নি।"
    override val noPhotosHint = "এই অ্যালবামে এখনো কোনো ছবি নেই।"
    override val logoutLabel = "লগ আউট"

    override val selectBatchPrompt = "ব্যাচ নির্বাচন করতে ট্যাপ করুন"
    /**
     * The sample year is given as 2012 and as ২০১২, so the placeholder shows that either digit
     * script may be typed.
     */
    override val searchBatchPlaceholder = "ব্যাচের নাম, কোড বা সাল খুঁজুন (2012 / ২০১২)"
    override val allBatchesLabel = "সকল ব্যাচ"
    override val noBatchesFound = "কোনো মিল থাকা ব্যাচ পাওয়া যায়নি।"

    /**
     * Four meal-type captions; they are independent strings with no order or code attached here.
     */
    override val foodStandard = "সাধারণ"
    override val foodVegetarian = "নিরামিষ"
    override val foodHalalSpecial = "হালাল স্পেশাল"
    override val foodChildMeal = "শিশুদের খাবার"

    /**
     * Lists host, mobile or email, and password as required together, matching the three fields on
     * the sign-in form.
     */
    override val hostPhonePasswordRequired =
        "হোস্ট, মোবাইল/ইমেইল এবং পাসওয়ার্ড প্রয়োজন।"
    override val hostFullNameRequired =
        "প্রতিষ্ঠানের হোস্ট এবং পূর্ণ নাম প্রয়োজন।"
    override val unableToConnectHost =
        "প্রতিষ্ঠানের সার্ভারে সংযুক্ত হওয়া যায়নি।"
    override val loginFailedMsg = "লগইন ব্যর্থ হয়েছে।"
    override val signupFailedMsg = "অ্যাকাউন্ট তৈরি ব্যর্থ হয়েছে।"
    override val pushRegisterFailedMsg = "পুশ টোকেন নিবন্ধন করা যায়নি।"
    override val registrationFailedMsg = "রেজিস্ট্রেশন ব্যর্থ হয়েছে।"
    override val paymentFailedMsg = "পেমেন্ট জমা দেওয়া যায়নি।"
    override val receiptPdfLoadFailedMsg = "রসিদ PDF লোড করা যায়নি।"
    override val epassPdfLoadFailedMsg = "ই-পাস PDF লোড করা যায়নি।"
    override val profileUpdateFailedMsg = "প্রোফাইল আপডেট করা যায়নি।"
    override val portraitUpdatedMsg = "প্রোফাইল ছবি আপডেট হয়েছে।"
    override val photoUploadFailedMsg = "ছবি আপলোড ব্যর্থ হয়েছে।"

    /**
     * Keeps ULID in Latin letters, the same term used by eventUlidLabel in the sync section.
     */
    override val selectEventUlidFirst = "প্রথমে একটি ইভেন্ট ULID নির্বাচন বা লিখুন।"
    /**
     * Has no closing colon, while manualCheckInQueuedPrefix ends with one, so separators differ
     * between these two prefixes.
     */
    override val snapshotDownloadedPrefix = "স্ন্যাপশট ডাউনলোড হয়েছে"
    override val snapshotDownloadFailedMsg = "স্ন্যাপশট ডাউনলোড ব্যর্থ হয়েছে।"
    override val expiredCacheClearedMsg = "মেয়াদোত্তীর্ণ স্ন্যাপশট ক্যাশ মুছে ফেলা হয়েছে।"
    override val activeSnapshotNotExpiredMsg = "সক্রিয় স্ন্যাপশটের মেয়াদ এখনো শেষ হয়নি।"
    override val manualCheckInQueuedPrefix = "ম্যানুয়াল চেক-ইন কিউ করা হয়েছে:"
    override val downloadSnapshotSelectTierMsg =
        "প্রথমে ইভেন্ট স্ন্যাপশট ডাউনলোড করুন এবং ফি ক্যাটাগরি নির্বাচন করুন।"
    override val spotRegFailedMsg = "স্পট রেজিস্ট্রেশন ব্যর্থ হয়েছে।"
    override val primaryContactRequired = "মূল অতিথির নাম প্রয়োজন।"
    override val allAttendeeNamesRequired = "সকল অতিথির নাম লিখুন।"
    override val selectTierEveryAttendee = "প্রতিটি অতিথির জন্য ফি ক্যাটাগরি নির্বাচন করুন।"
    override val noPaymentMethodsConfigured =
        "কোনো সক্রিয় ম্যানুয়াল পেমেন্ট মাধ্যম পাওয়া যায়নি।"
    override val selectPaymentMethodError = "একটি পেমেন্ট মাধ্যম নির্বাচন করুন।"
    /**
     * The floor of one taka is written into the message; the text alone enforces nothing.
     */
    override val enterValidAmountError = "সঠিক টাকার পরিমাণ লিখুন (কমপক্ষে ১ টাকা)।"
    override val fullNameRequiredError = "পূর্ণ নাম প্রয়োজন।"

    override val unablePreviewPdfInline =
        "PDF প্রিভিউ দেখানো যাচ্ছে না। নিচের খুলুন / শেয়ার বাটন ব্যবহার করুন।"
    override val noShareHandlerError = "শেয়ার করার মতো কোনো অ্যাপ পাওয়া যায়নি।"
    override val noPdfAppError = "কোনো PDF অ্যাপ ইনস্টল করা নেই।"
    override val savePngFailedError = "PNG ছবি সেভ করা যায়নি।"
    override val shareImageFailedError = "ছবি শেয়ার করা যায়নি।"
    override val galleryPhotoDesc = "গ্যালারির ছবি"

    override val deviceRevokedTitle = "ভলান্টিয়ার ডিভাইস বাতিল করা হয়েছে"
    /**
     * Tells the user that offline data and the session were deleted; this is only the message
     * shown and performs no deletion.
     */
    override val deviceRevokedBanner =
        "আয়োজক এই ডিভাইসটি বাতিল করেছেন। সকল অফলাইন তথ্য ও সেশন মুছে ফেলা হয়েছে। অন্য অ্যাকাউন্টে প্রবেশ করতে সাইন আউট করুন।"
    override val signOutSwitchAccount = "সাইন আউট / অ্যাকাউন্ট পরিবর্তন"

    override val counterCodeLabel = "কাউন্টার"
    override val tabScanner = "স্ক্যানার"
    override val tabSearch = "সার্চ"
    override val tabDistribute = "বিতরণ"
    override val tabSpotReg = "স্পট রেজি."
    override val tabWalkie = "ওয়াকি"
    override val tabSync = "সিঙ্ক"

    /**
     * Names Ed25519 in Latin script inside the Bengali title; the value is display text only.
     */
    override val scannerTitle = "অফলাইন Ed25519 QR স্ক্যানার"
    override val cameraPermissionRequired =
        "অফলাইন QR পাস স্ক্যান করতে ক্যামেরার অনুমতি প্রয়োজন।"
    override val grantCameraPermission = "ক্যামেরা অনুমতি দিন"
    override val enterQrManually = "QR টেক্সট যাচাই"
    override val verifyButton = "যাচাই করুন"
    /**
     * validBadge, alreadyCheckedInBadge and rejectedBadge give one caption for each of three scan
     * outcomes.
     */
    override val validBadge = "বৈধ পাস • চেক-ইন সম্পন্ন"
    override val alreadyCheckedInBadge = "ইতিমধ্যে চেক-ইন সম্পন্ন"
    override val rejectedBadge = "অবৈধ / বাতিল পাস"
    override val snapshotExpiredWarning =
        "অফলাইন স্ন্যাপশটের মেয়াদ শেষ। সিঙ্ক ট্যাব থেকে নতুন স্ন্যাপশট ডাউনলোড করুন।"
    override val requiresFreshSnapshotHint =
        "সিঙ্ক ট্যাব থেকে নতুন স্ন্যাপশট ডাউনলোড প্রয়োজন।"
    override val spotPassOfflineNotice =
        "একই দিনের স্পট পাস অফলাইনে Ed25519 দ্বারা যাচাইকৃত!"
    override val forceCheckInButton = "পুনরায় চেক-ইন নিশ্চিত করুন"
    /**
     * No trailing colon, so the check-in time has to be separated from this text where the two are
     * combined.
     */
    override val checkedInAtPrefix = "চেক-ইন সময়"

    /**
     * Short one-line form of the talk prompt, kept apart from holdToTalkLarge, which carries an
     * explicit line break.
     */
    override val holdToTalkShort = "চেপে কথা বলুন"
    override val transmittingNow = "কথা চলছে..."

    override val searchTitle = "অফলাইন ম্যানুয়াল সার্চ"
    /**
     * Mixes Bengali words with the Latin sample prefix 017 and the tag REG#, listing every kind of
     * search term the field accepts.
     */
    override val searchPlaceholder = "নাম, ০১৭../017.., ব্যাচ বা REG#"
    override val manualCheckInButton = "ম্যানুয়াল চেক-ইন"
    override val checkedInTag = "চেক-ইন হয়েছে"
    /**
     * unpaidTag and dueLabel hold the same word, used once as a list tag and once as an amount
     * caption.
     */
    override val unpaidTag = "বকেয়া"
    override val paidTag = "পরিশোধিত"
    /**
     * Names the sync tab with the same word as tabSync, so renaming that tab means editing this
     * hint too.
     */
    override val noSnapshotHint =
        "প্রথমে সিঙ্ক ট্যাব থেকে ইভেন্ট স্ন্যাপশট ডাউনলোড করুন।"
    override val noMatchesFound = "লোকাল ডাটাবেসে কোনো মিল পাওয়া যায়নি।"

    override val distributeTitle = "বিতরণ কাউন্টার (খাবার / টি-শার্ট / কিট)"
    override val selectItemLabel = "বিতরণ সামগ্রী নির্বাচন করুন"
    override val totalDistributedLabel = "মোট বিতরণ"
    override val confirmHandoverButton = "সামগ্রী প্রদান নিশ্চিত করুন"
    override val limitReachedWarning =
        "এই অতিথির সর্বোচ্চ সীমা পূর্ণ হয়েছে!"
    override val foodLabel = "খাবার"
    override val statusLabel = "অবস্থা"
    override val maxLabel = "সর্বোচ্চ"
    /**
     * Summary prefix with no colon, in the same style as checkedInAtPrefix.
     */
    override val handedSummaryPrefix = "প্রদান সম্পন্ন"

    /**
     * The thirty-second figure is a Bengali-digit literal inside the title, not a value taken from
     * any timer.
     */
    override val spotTitle = "৩০-সেকেন্ড স্পট রেজিস্ট্রেশন"
    override val spotSubtitle = "তাৎক্ষণিক অতিথি নিবন্ধন + নগদ গ্রহণ + ই-পাস"
    override val fullNameLabel = "অতিথির পূর্ণ নাম"
    override val phoneLabel = "মোবাইল নম্বর (০১৭.. / 017..)"
    override val selectBatchLabel = "ব্যাচ"
    override val selectTierLabel = "ফি ক্যাটাগরি"
    override val tShirtLabel = "টি-শার্ট সাইজ"
    override val foodPrefLabel = "খাবারের ধরন"
    override val collectCashLabel = "নগদ টাকা গ্রহণ করা হয়েছে"
    override val checkInNowLabel = "সাথে সাথে চেক-ইন করুন"
    override val submitSpotButton = "স্পট রেজিস্ট্রেশন সম্পন্ন করুন"
    /**
     * spotIssuedOnline and spotQueuedOffline describe the two outcomes of a spot registration: a
     * pass issued at once, or an entry kept in the offline sync queue.
     */
    override val spotIssuedOnline = "তাৎক্ষণিক Ed25519 QR পাস তৈরি হয়েছে"
    override val spotQueuedOffline =
        "অফলাইন সিঙ্ক কিউতে সংরক্ষিত হয়েছে"
    override val cashLabel = "নগদ"

    override val walkieTitle = "অফলাইন ওয়াই-ফাই ওয়াকি-টকি (PTT)"
    /**
     * Mentions UDP over local Wi-Fi or hotspot as fixed wording; the radio itself is not set up
     * from here.
     */
    override val zeroInternetBadge = "ইন্টারনেট ছাড়াই লোকাল ওয়াই-ফাই / হটস্পট UDP রেডিও"
    override val radioServiceActive = "ব্যাকগ্রাউন্ড রেডিও চালু আছে"
    override val radioServiceStopped = "রেডিও বন্ধ আছে"
    override val startRadioService = "রেডিও চালু করুন"
    override val stopRadioService = "রেডিও বন্ধ করুন"
    override val selectChannelLabel = "চ্যানেল নির্বাচন করুন"
    /**
     * The embedded newline splits the large button caption into two lines wherever the text is
     * drawn.
     */
    override val holdToTalkLarge = "চেপে ধরে\nকথা বলুন"
    /**
     * Ends with a colon so the speaker's name can follow it directly.
     */
    override val activeSpeakerPrefix = "কথা বলছেন:"
    override val listeningIdle = "শোনা হচ্ছে..."
    override val walkieEventRequiredMsg = "ওয়াকি-টকি ব্যবহার করতে আগে ইভেন্ট স্ন্যাপশট ডাউনলোড বা নির্বাচন করুন।"

    override val syncTitle = "অফলাইন স্ন্যাপশট ও সিঙ্ক কিউ"
    override val eventUlidLabel = "ইভেন্ট ULID"
    override val fetchEventsButton = "ইভেন্ট লোড"
    override val downloadSnapshotButton = "অফলাইন স্ন্যাপশট ডাউনলোড"
    override val syncNowButton = "এখনই সিঙ্ক করুন"
    override val clearExpiredButton = "মেয়াদোত্তীর্ণ ক্যাশ মুছুন"
    /**
     * Five sync-queue state captions; the failedLabel text means retry rather than failed, so
     * users see that state as work still to be retried.
     */
    override val pendingLabel = "অপেক্ষমাণ"
    override val syncedLabel = "সিঙ্কড"
    override val conflictLabel = "কনফ্লিক্ট"
    override val failedLabel = "পুনঃচেষ্টা"
    override val rejectedLabel = "বাতিলকৃত"
    override val expiresAtLabel = "মেয়াদ শেষ"
    override val snapshotExpiredLabel = "মেয়াদ উত্তীর্ণ"
    override val attendeesCountLabel = "অতিথি"
    override val checkedInCountLabel = "চেক-ইন"
    /**
     * A single short word so it fits next to the key version number on the snapshot summary.
     */
    override val keyVersionLabel = "কী"

    override val communityTitle = "অ্যালামনাই কমিউনিটি"
    override val communitySubtabFeed = "ফিড"
    override val communitySubtabConnections = "সংযোগ"
    override val communitySubtabPolls = "ভোট"
    override val newPostButton = "নতুন পোস্ট"
    override val postTitleOptionalLabel = "শিরোনাম (ঐচ্ছিক)"
    override val postBodyLabel = "আপডেট, স্মৃতি বা প্রশ্ন লিখুন..."
    override val publishPostButton = "পোস্ট প্রকাশ করুন"
    override val postCreatedMsg = "কমিউনিটি পোস্ট প্রকাশিত হয়েছে।"
    override val postDeletedMsg = "পোস্টটি মুছে ফেলা হয়েছে।"
    override val postBodyRequiredError = "পোস্টের লেখা খালি রাখা যাবে না।"
    override val noCommunityPostsHint = "এখনো কোনো কমিউনিটি পোস্ট নেই। প্রথম পোস্টটি লিখুন!"

    /**
     * Five post-type captions; none is linked here to any type value.
     */
    override val postTypeGeneral = "সাধারণ"
    override val postTypeAnnouncement = "ঘোষণা"
    override val postTypeMemory = "স্মৃতি"
    override val postTypeQuestion = "প্রশ্ন"
    override val postTypeEventUpdate = "ইভেন্ট আপডেট"

    /**
     * Four reaction names, each its own key, so a reaction can be renamed without touching the
     * others.
     */
    override val reactLike = "লাইক"
    override val reactCelebrate = "অভিনন্দন"
    override val reactHeart = "ভালোবাসা"
    override val reactSupport = "সহায়তা"

    override val commentsLabel = "মন্তব্য"
    override val writeCommentPlaceholder = "মন্তব্য লিখুন..."
    override val postCommentButton = "পাঠান"
    override val noCommentsHint = "এখনো কোনো মন্তব্য নেই।"
    override val commentDeletedMsg = "মন্তব্য মুছে ফেলা হয়েছে।"
    override val deleteLabel = "মুছুন"
    override val reportLabel = "রিপোর্ট"

    override val reportDialogTitle = "বিষয়বস্তু রিপোর্ট করুন"
    override val reportReasonLabel = "কারণ"
    override val reportDetailsOptionalLabel = "অতিরিক্ত বিবরণ (ঐচ্ছিক)"
    override val submitReportButton = "রিপোর্ট জমা দিন"
    override val reportSubmittedMsg = "মডারেশন পর্যালোচনার জন্য রিপোর্ট জমা হয়েছে।"

    /**
     * Five report reasons, ending with a general "other" choice.
     */
    override val reasonSpam = "স্প্যাম"
    override val reasonHarassment = "হয়রানি"
    override val reasonMisinformation = "ভুল তথ্য"
    override val reasonInappropriate = "অনুপযুক্ত"
    override val reasonOther = "অন্যান্য"

    override val connectButton = "সংযুক্ত হন"
    override val connectedBadge = "সংযুক্ত"
    override val requestSentBadge = "অনুরোধ পাঠানো"
    override val connectionRequestSentMsg = "সংযোগ অনুরোধ পাঠানো হয়েছে।"
    override val connectionAcceptedMsg = "সংযোগ গৃহীত হয়েছে।"
    override val connectionDeclinedMsg = "সংযোগ প্রত্যাখ্যান করা হয়েছে।"
    override val connectionRemovedMsg = "সংযোগ বাতিল/অপসারণ করা হয়েছে।"
    override val connFilterAll = "সকল"
    override val connFilterAccepted = "সংযুক্ত"
    override val connFilterIncoming = "আগত"
    override val connFilterOutgoing = "প্রেরিত"
    override val acceptButton = "গ্রহণ করুন"
    override val declineButton = "প্রত্যাখ্যান"
    override val cancelRequestButton = "অনুরোধ বাতিল"
    override val removeConnectionButton = "বিচ্ছিন্ন করুন"
    override val noConnectionsHint = "এই তালিকায় কোনো সংযোগ নেই। ডিরেক্টরি ট্যাব থেকে প্রাক্তন শিক্ষার্থীদের সাথে যুক্ত হন।"

    /**
     * pollFilterOpen matches pollStatusOpen, and pollFilterClosed matches pollStatusClosed,
     * keeping filter and status wording separately editable.
     */
    override val pollFilterOpen = "চলমান"
    override val pollFilterClosed = "সমাপ্ত"
    override val pollFilterAll = "সকল"
    override val pollStatusOpen = "চলমান"
    override val pollStatusClosed = "সমাপ্ত"
    override val pollStatusDraft = "খসড়া"
    override val pollAnonymousBadge = "গোপন ব্যালট"
    override val castVoteButton = "ভোট দিন"
    /**
     * Says the vote was stored encrypted; the text is fixed and does not reflect how the vote was
     * handled.
     */
    override val voteRecordedMsg = "আপনার এনক্রিপ্টেড ভোট গৃহীত হয়েছে!"
    /**
     * Names SHA-256 in Latin script as the kind of hash shown on the ballot receipt.
     */
    override val ballotReceiptTitle = "ভোট রসিদ হ্যাশ (SHA-256)"
    override val totalVotesPrefix = "মোট ভোট"
    override val resultsHiddenUntilCloseHint = "ভোটগ্রহণ শেষ না হওয়া পর্যন্ত ফলাফল গোপন রাখা হয়েছে।"
    override val alreadyVotedBadge = "ভোট সম্পন্ন"
    override val noPollsHint = "এই মুহূর্তে কোনো ভোট বা জরিপ নেই।"

    override val pollTypeElection = "কমিটি নির্বাচন"
    override val pollTypeEventDecision = "ইভেন্ট সিদ্ধান্ত"
    override val pollTypeCommunity = "কমিউনিটি জরিপ"
    override val snapshotOfflineExpired = "অফলাইন ইভেন্ট স্ন্যাপশট নেই বা মেয়াদোত্তীর্ণ। Sync থেকে আবার ডাউনলোড করুন।"
    override val supportSendError = "সাপোর্টে বার্তা পাঠানো যায়নি।"
    override val errorLoadNotifications = "নোটিফিকেশন লোড করা যায়নি।"
    /**
     * errorMarkNotificationRead is the singular message, while errorMarkNotificationsRead below is
     * the plural one for marking several at once.
     */
    override val errorMarkNotificationRead = "নোটিফিকেশনটি পঠিত চিহ্নিত করা যায়নি।"
    override val errorMarkNotificationsRead = "নোটিফিকেশনগুলো পঠিত চিহ্নিত করা যায়নি।"
}
