/*
 * Holds a fixed table of named int constants with nothing to compute and no state that changes.
 * Callers read a field by name and pass its int along. Every field is public static final with a
 * literal initializer, so Java treats each one as a compile-time constant: its value is copied
 * into any class that reads it and can serve as a switch case label. A changed number here
 * therefore reaches a caller only when that caller is rebuilt too. Fields appear in ordinal string
 * order of their names, which is not the order of their values, so neighbours in the file are
 * often far apart in number.
 */
package com.fenvetix.platform;

/**
 * Declared final so no subclass can add or hide constants. It declares no constructor, so Java
 * supplies a public no-argument one, but an instance would carry nothing: every field is static
 * and is read through the class name.
 */
public final class R$attr
{
  /**
   * Names that start with a capital sort ahead of every lowercase name, because ordinal order puts
   * A to Z before a to z, which is why these four open the list. Their values form one run:
   * Paint_Width 2130772286, Paint_Color 2130772287, Show_Bottom 2130772288, Inside_Interval
   * 2130772289. Even inside this small group, file order and value order differ.
   */
  public static final int Inside_Interval = 2130772289;
  public static final int Paint_Color = 2130772287;
  public static final int Paint_Width = 2130772286;
  public static final int Show_Bottom = 2130772288;
  /**
   * A shared name prefix does not mean a shared block of values. The actionBar fields span
   * 2130772398 to 2130772410, but 2130772401 and 2130772402 belong to actionOverflowButtonStyle
   * and actionOverflowMenuStyle. A range check on values cannot stand in for a check on the name.
   */
  public static final int actionBarDivider = 2130772409;
  public static final int actionBarItemBackground = 2130772410;
  /**
   * This is a different constant from popupTheme (2130771995) even though the names overlap.
   * Reading one where the other was meant compiles without complaint and silently carries the
   * other number.
   */
  public static final int actionBarPopupTheme = 2130772403;
  public static final int actionBarSize = 2130772408;
  public static final int actionBarSplitStyle = 2130772405;
  public static final int actionBarStyle = 2130772404;
  public static final int actionBarTabBarStyle = 2130772399;
  public static final int actionBarTabStyle = 2130772398;
  public static final int actionBarTabTextStyle = 2130772400;
  public static final int actionBarTheme = 2130772406;
  public static final int actionBarWidgetTheme = 2130772407;
  public static final int actionBg = 2130772253;
  public static final int actionButtonStyle = 2130772435;
  public static final int actionDropDownStyle = 2130772431;
  /**
   * The fields starting with "action" split into separate runs. showAsAction 2130772242,
   * actionLayout 2130772243, actionViewClass 2130772244 and actionProviderClass 2130772245 sit
   * together. actionText 2130772252 and actionBg 2130772253 sit just after backBg, closeBg and
   * similar fields, not next to the others.
   */
  public static final int actionLayout = 2130772243;
  public static final int actionMenuTextAppearance = 2130772411;
  public static final int actionMenuTextColor = 2130772412;
  /**
   * The thirteen actionMode fields use 2130772413 through 2130772425 with no other name in
   * between. They start with actionModeStyle and end with actionModePopupWindowStyle, and they
   * follow actionMenuTextAppearance 2130772411 and actionMenuTextColor 2130772412 directly. So
   * 2130772409 to 2130772425 is one unbroken stretch starting at actionBarDivider.
   */
  public static final int actionModeBackground = 2130772415;
  public static final int actionModeCloseButtonStyle = 2130772414;
  public static final int actionModeCloseDrawable = 2130772417;
  public static final int actionModeCopyDrawable = 2130772419;
  public static final int actionModeCutDrawable = 2130772418;
  public static final int actionModeFindDrawable = 2130772423;
  public static final int actionModePasteDrawable = 2130772420;
  public static final int actionModePopupWindowStyle = 2130772425;
  public static final int actionModeSelectAllDrawable = 2130772421;
  public static final int actionModeShareDrawable = 2130772422;
  public static final int actionModeSplitBackground = 2130772416;
  public static final int actionModeStyle = 2130772413;
  public static final int actionModeWebSearchDrawable = 2130772424;
  public static final int actionOverflowButtonStyle = 2130772401;
  public static final int actionOverflowMenuStyle = 2130772402;
  public static final int actionProviderClass = 2130772245;
  public static final int actionText = 2130772252;
  public static final int actionViewClass = 2130772244;
  public static final int activityChooserViewStyle = 2130772443;
  public static final int alertDialogButtonGroupStyle = 2130772476;
  public static final int alertDialogCenterButtons = 2130772477;
  public static final int alertDialogStyle = 2130772475;
  public static final int alertDialogTheme = 2130772478;
  /**
   * This value sits in a run from percent 2130772020 to cStrokeWidth 2130772034. The run passes
   * through the percentLine fields, forColor, bacColor, startColor, endColor, startAngle,
   * sweepAngle, progress, fontSize and pointRadius in that value order. The file scatters them
   * alphabetically over many screens.
   */
  public static final int allLineColor = 2130772021;
  public static final int anchorPoint = 2130772331;
  public static final int antiAliased = 2130772222;
  public static final int arrowGreenUp = 2130772240;
  public static final int arrowRedUp = 2130772241;
  public static final int aspect = 2130772233;
  public static final int autoCompleteTextViewStyle = 2130772483;
  public static final int bacColor = 2130772026;
  public static final int backBg = 2130772250;
  public static final int backText = 2130772249;
  /**
   * background 2130771980, backgroundStacked 2130771981 and backgroundSplit 2130771982 sit near
   * the bottom of the whole range. backgroundSrc (2130772370) and backgroundTint (2130772531)
   * share the prefix but lie hundreds of values away.
   */
  public static final int background = 2130771980;
  public static final int backgroundSplit = 2130771982;
  public static final int backgroundSrc = 2130772370;
  public static final int backgroundStacked = 2130771981;
  public static final int backgroundTint = 2130772531;
  public static final int backgroundTintMode = 2130772532;
  public static final int barSize = 2130772060;
  public static final int behindOffset = 2130772312;
  public static final int behindScrollScale = 2130772314;
  public static final int behindWidth = 2130772313;
  public static final int bgcolor = 2130772215;
  public static final int bottomBarColor = 2130772007;
  public static final int bottomBarHeight = 2130772008;
  public static final int bottomBg = 2130772248;
  /**
   * bottomBottomLayout and bottomLayout differ by one word and interleave in value.
   * bottomLayoutWidth 2130772105, bottomLayoutHeight 2130772106, bottomBottomLayoutWidth
   * 2130772107, bottomBottomLayoutHeight 2130772108, then bottomLayoutStyle 2130772109. Picking
   * the wrong twin compiles and yields a nearby but different number, so check the word count when
   * editing a reference.
   */
  public static final int bottomBottomLayoutBottomMargin = 2130772129;
  public static final int bottomBottomLayoutBottomPadding = 2130772124;
  public static final int bottomBottomLayoutHeight = 2130772108;
  public static final int bottomBottomLayoutLeftMargin = 2130772126;
  public static final int bottomBottomLayoutLeftPadding = 2130772121;
  public static final int bottomBottomLayoutMargin = 2130772125;
  public static final int bottomBottomLayoutPadding = 2130772120;
  public static final int bottomBottomLayoutRightMargin = 2130772127;
  public static final int bottomBottomLayoutRightPadding = 2130772122;
  public static final int bottomBottomLayoutTopMargin = 2130772128;
  public static final int bottomBottomLayoutTopPadding = 2130772123;
  public static final int bottomBottomLayoutWidth = 2130772107;
  /**
   * Within bottomLayout the padding and margin sets go general, left, right, top, bottom in value
   * order. For example, bottomLayoutPadding 2130772110 is followed by Left 2130772111, Right
   * 2130772112, Top 2130772113 and Bottom 2130772114, and the margins repeat this pattern at
   * 2130772115 to 2130772119. The file lists them alphabetically, so Bottom shows up first.
   */
  public static final int bottomLayoutBottomMargin = 2130772119;
  public static final int bottomLayoutBottomPadding = 2130772114;
  public static final int bottomLayoutHeight = 2130772106;
  public static final int bottomLayoutLeftMargin = 2130772116;
  public static final int bottomLayoutLeftPadding = 2130772111;
  public static final int bottomLayoutMargin = 2130772115;
  public static final int bottomLayoutPadding = 2130772110;
  public static final int bottomLayoutRightMargin = 2130772117;
  public static final int bottomLayoutRightPadding = 2130772112;
  public static final int bottomLayoutStyle = 2130772109;
  public static final int bottomLayoutTopMargin = 2130772118;
  public static final int bottomLayoutTopPadding = 2130772113;
  public static final int bottomLayoutWidth = 2130772105;
  /**
   * The topLeft and bottomLeft sets are not a fixed distance apart. topLeftText 2130772098 and
   * bottomLeftText 2130772141 differ by 43, but topLeftIconSrc 2130772095 and bottomLeftIconSrc
   * 2130772137 differ by 42. The reason is that bottomLeft has an extra IconSpacingLeft at
   * 2130772138 that topLeft lacks. Deriving one set's value from the other by arithmetic would be
   * off by one.
   */
  public static final int bottomLeftIconSpacingLeft = 2130772138;
  public static final int bottomLeftIconSpacingRight = 2130772139;
  public static final int bottomLeftIconSrc = 2130772137;
  public static final int bottomLeftIconVisibility = 2130772140;
  public static final int bottomLeftText = 2130772141;
  public static final int bottomLeftTextColor = 2130772143;
  public static final int bottomLeftTextGravity = 2130772147;
  public static final int bottomLeftTextSize = 2130772142;
  public static final int bottomLeftTextSpacingLayout = 2130772144;
  public static final int bottomLeftTextStyle = 2130772145;
  public static final int bottomLeftTextVisibility = 2130772146;
  public static final int bottomRightArrowVisibility = 2130772162;
  /**
   * The TextOne and TextTwo sets match member for member, seven each, at a steady offset of 7. For
   * example, bottomRightTextOneColor 2130772150 pairs with bottomRightTextTwoColor 2130772157, and
   * the gravity pair runs 2130772154 to 2130772161. bottomRightArrowVisibility 2130772162 ends the
   * run.
   */
  public static final int bottomRightTextOne = 2130772148;
  public static final int bottomRightTextOneColor = 2130772150;
  public static final int bottomRightTextOneGravity = 2130772154;
  public static final int bottomRightTextOneSize = 2130772149;
  public static final int bottomRightTextOneSpacingLayout = 2130772151;
  public static final int bottomRightTextOneStyle = 2130772152;
  public static final int bottomRightTextOneVisibility = 2130772153;
  public static final int bottomRightTextTwo = 2130772155;
  public static final int bottomRightTextTwoColor = 2130772157;
  public static final int bottomRightTextTwoGravity = 2130772161;
  public static final int bottomRightTextTwoSize = 2130772156;
  public static final int bottomRightTextTwoSpacingLayout = 2130772158;
  public static final int bottomRightTextTwoStyle = 2130772159;
  public static final int bottomRightTextTwoVisibility = 2130772160;
  /**
   * The bottomTopView fields run from Bg 2130772130 through Visibility 2130772136. The four side
   * margins keep the same left, right, top, bottom value order as bottomLayout: Left 2130772132,
   * Right 2130772133, Top 2130772134, Bottom 2130772135.
   */
  public static final int bottomTopViewBg = 2130772130;
  public static final int bottomTopViewBottomMargin = 2130772135;
  public static final int bottomTopViewLeftMargin = 2130772132;
  public static final int bottomTopViewMargin = 2130772131;
  public static final int bottomTopViewRightMargin = 2130772133;
  public static final int bottomTopViewTopMargin = 2130772134;
  public static final int bottomTopViewVisibility = 2130772136;
  public static final int btnNormal = 2130772235;
  public static final int btnTextSize = 2130772254;
  public static final int btnTouched = 2130772236;
  public static final int buttonBarButtonStyle = 2130772437;
  public static final int buttonBarNegativeButtonStyle = 2130772481;
  public static final int buttonBarNeutralButtonStyle = 2130772482;
  public static final int buttonBarPositiveButtonStyle = 2130772480;
  public static final int buttonBarStyle = 2130772436;
  public static final int buttonPanelSideLayout = 2130771999;
  public static final int buttonStyle = 2130772484;
  public static final int buttonStyleSmall = 2130772485;
  public static final int cStrokeWidth = 2130772034;
  public static final int canLoop = 2130772035;
  public static final int cardBackgroundColor = 2130772009;
  public static final int cardCornerRadius = 2130772010;
  public static final int cardElevation = 2130772011;
  public static final int cardMaxElevation = 2130772012;
  public static final int cardPreventCornerOverlap = 2130772014;
  public static final int cardUseCompatPadding = 2130772013;
  public static final int centerHint = 2130772506;
  public static final int centerHintTextColor = 2130772509;
  public static final int centerText = 2130772505;
  public static final int centerTextColor = 2130772508;
  public static final int centerTextMarginLeft = 2130772511;
  public static final int centerTextSize = 2130772507;
  public static final int centerTextStyle = 2130772510;
  public static final int checkboxStyle = 2130772486;
  public static final int checkedTextViewStyle = 2130772487;
  /**
   * circleNormal 2130772237, circleGreen 2130772238 and circleRed 2130772239 lead straight into
   * arrowGreenUp 2130772240 and arrowRedUp 2130772241. The underscored circle_width 2130772226 and
   * circle_color 2130772227 are a separate pair eleven values lower, even though they share the
   * word.
   */
  public static final int circleGreen = 2130772238;
  public static final int circleNormal = 2130772237;
  public static final int circleRed = 2130772239;
  public static final int circle_color = 2130772227;
  public static final int circle_width = 2130772226;
  public static final int clipPanel = 2130772330;
  public static final int closeBg = 2130772251;
  public static final int closeIcon = 2130772294;
  public static final int closeItemLayout = 2130771996;
  public static final int collapseContentDescription = 2130772502;
  public static final int collapseIcon = 2130772501;
  public static final int color = 2130772054;
  public static final int colorAccent = 2130772469;
  public static final int colorButtonNormal = 2130772473;
  public static final int colorControlActivated = 2130772471;
  public static final int colorControlHighlight = 2130772472;
  public static final int colorControlNormal = 2130772470;
  public static final int colorPrimary = 2130772467;
  public static final int colorPrimaryDark = 2130772468;
  public static final int colorSwitchThumbNormal = 2130772474;
  public static final int columnWidth = 2130772048;
  public static final int commitIcon = 2130772299;
  public static final int contentInsetEnd = 2130771991;
  public static final int contentInsetLeft = 2130771992;
  public static final int contentInsetRight = 2130771993;
  public static final int contentInsetStart = 2130771990;
  public static final int contentPadding = 2130772015;
  public static final int contentPaddingBottom = 2130772019;
  public static final int contentPaddingLeft = 2130772016;
  public static final int contentPaddingRight = 2130772017;
  public static final int contentPaddingTop = 2130772018;
  public static final int customNavigationLayout = 2130771983;
  public static final int dashedSolidLength = 2130772220;
  public static final int dashedSpaceLength = 2130772221;
  public static final int dialogPreferredPadding = 2130772429;
  public static final int dialogTheme = 2130772428;
  public static final int disableChildrenWhenDisabled = 2130772347;
  public static final int displayOptions = 2130771973;
  public static final int divider = 2130771979;
  public static final int dividerColor = 2130772548;
  public static final int dividerHorizontal = 2130772442;
  public static final int dividerPadding = 2130772225;
  public static final int dividerVertical = 2130772441;
  public static final int dividerWidth = 2130772067;
  public static final int dragView = 2130772328;
  public static final int drawableSize = 2130772056;
  public static final int drawerArrowStyle = 2130771968;
  public static final int dropDownListViewStyle = 2130772459;
  public static final int dropdownListPreferredItemHeight = 2130772432;
  /**
   * The six dtl fields run from dtlCollapseOffset 2130772039 to dtlCaptureTop 2130772044, an order
   * unrelated to their alphabetical order here. maxRatio 2130772045 and the spacing and column
   * fields follow on directly.
   */
  public static final int dtlCaptureTop = 2130772044;
  public static final int dtlCollapseOffset = 2130772039;
  public static final int dtlDragContentView = 2130772043;
  public static final int dtlOpen = 2130772041;
  public static final int dtlOverDrag = 2130772040;
  public static final int dtlTopView = 2130772042;
  public static final int editTextBackground = 2130772449;
  public static final int editTextColor = 2130772448;
  public static final int editTextStyle = 2130772488;
  public static final int elevation = 2130771994;
  public static final int enableOnClickItemEvents = 2130772087;
  public static final int endColor = 2130772028;
  public static final int expandActivityOverflowButtonDrawable = 2130771998;
  public static final int extendOrientation = 2130772062;
  public static final int extended = 2130772063;
  public static final int fadeColor = 2130772326;
  public static final int fadeDegree = 2130772320;
  public static final int fadeEnabled = 2130772319;
  public static final int firstLineHint = 2130772513;
  public static final int firstLineHintTextColor = 2130772516;
  /**
   * firstLine and secondLine pair at an offset of 8. For example, firstLineTextColor 2130772515
   * pairs with secondLineTextColor 2130772523. firstLineTextMarginBottom 2130772519 has no
   * secondLine twin, so the second set has seven members to the first set's eight.
   */
  public static final int firstLineText = 2130772512;
  public static final int firstLineTextColor = 2130772515;
  public static final int firstLineTextGravity = 2130772518;
  public static final int firstLineTextMarginBottom = 2130772519;
  public static final int firstLineTextSize = 2130772514;
  public static final int firstLineTextStyle = 2130772517;
  /**
   * firstText and secondText pair at an offset of 6, for example firstTextColor 2130772198 and
   * secondTextColor 2130772204. thirdText starts lower, at 2130772179, so the numeric order of the
   * three sets is third, first, second.
   */
  public static final int firstText = 2130772196;
  public static final int firstTextColor = 2130772198;
  public static final int firstTextIsSingleLine = 2130772200;
  public static final int firstTextMaxLine = 2130772201;
  public static final int firstTextSize = 2130772197;
  public static final int firstTextStyle = 2130772199;
  public static final int flingVelocity = 2130772327;
  public static final int fontSize = 2130772032;
  public static final int forColor = 2130772025;
  public static final int gapBetweenBars = 2130772057;
  public static final int gif = 2130772065;
  public static final int gifMoviewViewStyle = 2130772036;
  public static final int goIcon = 2130772295;
  /**
   * gravity (2130772178) and gravity1 (2130772544) are distinct constants whose names differ only
   * by a trailing digit.
   */
  public static final int gravity = 2130772178;
  public static final int gravity1 = 2130772544;
  public static final int hasShadow = 2130772362;
  public static final int height = 2130771969;
  public static final int hideOnContentScroll = 2130771989;
  public static final int hint = 2130772191;
  public static final int hintTextColor = 2130772194;
  public static final int homeAsUpIndicator = 2130772434;
  public static final int homeLayout = 2130771984;
  public static final int horizontalSpace = 2130772258;
  public static final int horizontalSpacing = 2130772046;
  public static final int icon = 2130771977;
  public static final int iconHeight = 2130772166;
  public static final int iconMarginBottom = 2130772164;
  public static final int iconSrc = 2130772163;
  public static final int iconWidth = 2130772165;
  public static final int iconifiedByDefault = 2130772291;
  public static final int imageHeight = 2130772232;
  public static final int imageWidth = 2130772231;
  public static final int indeterminateProgressStyle = 2130771986;
  public static final int indexChooseTextColor = 2130772169;
  /**
   * indexTextColor 2130772168 and indexTxtColor 2130772339 are separate constants, as are
   * indexTextSize 2130772167 and indexTxtSize 2130772338. The spelling of "Text" versus "Txt" is
   * the only thing that chooses between them.
   */
  public static final int indexLayoutBackground = 2130772333;
  public static final int indexTextBackground = 2130772337;
  public static final int indexTextColor = 2130772168;
  public static final int indexTextSize = 2130772167;
  public static final int indexTxtColor = 2130772339;
  public static final int indexTxtSize = 2130772338;
  public static final int initialActivityCount = 2130771997;
  public static final int initialState = 2130772332;
  public static final int inputType = 2130772170;
  public static final int interval = 2130772213;
  public static final int isAllowDelete = 2130772037;
  public static final int isAllowRearrange = 2130772052;
  public static final int isAllowShake = 2130772038;
  public static final int isFill = 2130772285;
  public static final int isLightTheme = 2130771970;
  public static final int isLongClickEditMode = 2130772051;
  public static final int isOpened = 2130772365;
  public static final int isOverreach = 2130772050;
  public static final int isVerticalLine = 2130772071;
  public static final int itemPadding = 2130771988;
  /**
   * itemPadding (2130771988) and item_padding (2130772349) are different fields because Java
   * identifiers distinguish the underscore form. The underscored one sits in a run with
   * stack_size, others_padding and up_padding.
   */
  public static final int item_padding = 2130772349;
  public static final int label = 2130772185;
  public static final int labelFontColor = 2130772187;
  public static final int labelFontSize = 2130772186;
  public static final int labelText = 2130772171;
  public static final int labelTextColor = 2130772173;
  public static final int labelTextMarginRight = 2130772175;
  public static final int labelTextSize = 2130772172;
  public static final int labelTextStyle = 2130772174;
  public static final int layout = 2130772290;
  public static final int layoutManager = 2130772274;
  /**
   * The percent fields run widthPercent 2130772259 and heightPercent 2130772260, then margin
   * general, left, top, right, bottom, start, end up to 2130772267. Here top comes before right,
   * unlike the left, right, top, bottom order of the bottomLayout margins, so side order cannot be
   * assumed across groups.
   */
  public static final int layout_heightPercent = 2130772260;
  public static final int layout_marginBottomPercent = 2130772265;
  public static final int layout_marginEndPercent = 2130772267;
  public static final int layout_marginLeftPercent = 2130772262;
  public static final int layout_marginPercent = 2130772261;
  public static final int layout_marginRightPercent = 2130772264;
  public static final int layout_marginStartPercent = 2130772266;
  public static final int layout_marginTopPercent = 2130772263;
  public static final int layout_widthPercent = 2130772259;
  public static final int leftHint = 2130772304;
  public static final int leftHintTextColor = 2130772307;
  public static final int leftIconMarginRight = 2130772069;
  public static final int leftIconSrc = 2130772068;
  public static final int leftIconVisibility = 2130772070;
  public static final int leftText = 2130772303;
  public static final int leftTextColor = 2130772306;
  public static final int leftTextSize = 2130772305;
  public static final int leftTextStyle = 2130772308;
  public static final int line = 2130772234;
  /**
   * lineColor 2130772219 and linecolor 2130772212 differ only in one letter's case. Java treats
   * them as unrelated fields with values seven apart.
   */
  public static final int lineColor = 2130772219;
  public static final int lineShapeOrientation = 2130772217;
  public static final int lineWidth = 2130772216;
  public static final int linecolor = 2130772212;
  public static final int listChoiceBackgroundIndicator = 2130772466;
  public static final int listDividerAlertDialog = 2130772430;
  public static final int listItemLayout = 2130772003;
  public static final int listItemTextColor = 2130772341;
  public static final int listItemTextSize = 2130772340;
  public static final int listLayout = 2130772000;
  public static final int listPopupWindowStyle = 2130772460;
  public static final int listPreferredItemHeight = 2130772454;
  public static final int listPreferredItemHeightLarge = 2130772456;
  public static final int listPreferredItemHeightSmall = 2130772455;
  public static final int listPreferredItemPaddingLeft = 2130772457;
  public static final int listPreferredItemPaddingRight = 2130772458;
  public static final int logo = 2130771978;
  public static final int max = 2130772284;
  public static final int maxButtonHeight = 2130772500;
  public static final int maxEms = 2130772177;
  public static final int maxRatio = 2130772045;
  public static final int max_time = 2130772228;
  public static final int measureWithLargestChild = 2130772223;
  public static final int middleBarArrowSize = 2130772059;
  public static final int minEms = 2130772176;
  public static final int mode = 2130772309;
  public static final int multiChoiceItemLayout = 2130772001;
  public static final int navBg = 2130772247;
  public static final int navigationContentDescription = 2130772504;
  public static final int navigationIcon = 2130772503;
  public static final int navigationMode = 2130771972;
  public static final int numColumns = 2130772053;
  public static final int offImageSrc = 2130772189;
  public static final int onImageSrc = 2130772188;
  public static final int others_padding = 2130772350;
  public static final int overlapAnchor = 2130772268;
  public static final int overlay = 2130772329;
  public static final int overlayTextColor = 2130772343;
  public static final int overlayTextSize = 2130772342;
  public static final int paddingEnd = 2130772529;
  public static final int paddingStart = 2130772528;
  public static final int panelBackground = 2130772463;
  public static final int panelHeight = 2130772323;
  public static final int panelMenuListTheme = 2130772465;
  public static final int panelMenuListWidth = 2130772464;
  public static final int paralaxOffset = 2130772325;
  public static final int paused = 2130772066;
  public static final int percent = 2130772020;
  public static final int percentLineColorHight = 2130772024;
  public static final int percentLineColorLow = 2130772023;
  public static final int percentTextVisable = 2130772022;
  public static final int pointRadius = 2130772033;
  public static final int popupMenuStyle = 2130772446;
  public static final int popupPromptView = 2130772346;
  public static final int popupTheme = 2130771995;
  public static final int popupWindowStyle = 2130772447;
  public static final int preserveIconSpacing = 2130772246;
  public static final int primaryColor = 2130772363;
  public static final int primaryColorDark = 2130772364;
  public static final int progress = 2130772031;
  public static final int progressBarPadding = 2130771987;
  public static final int progressBarStyle = 2130771985;
  public static final int prompt = 2130772344;
  public static final int ptrAdapterViewBackground = 2130772270;
  public static final int ptrHeaderBackground = 2130772271;
  public static final int ptrHeaderTextColor = 2130772272;
  public static final int ptrMode = 2130772273;
  public static final int queryBackground = 2130772301;
  public static final int queryHint = 2130772292;
  /**
   * This run goes rColor 2130772278, rStrokeWidth, rRadius, rDuration, rippleNums, rScale
   * 2130772283, then max 2130772284 and isFill 2130772285. It continues unbroken into Paint_Width
   * 2130772286 and ends at Inside_Interval 2130772289, which the file lists at the very top.
   */
  public static final int rColor = 2130772278;
  public static final int rDuration = 2130772281;
  public static final int rRadius = 2130772280;
  public static final int rScale = 2130772283;
  public static final int rStrokeWidth = 2130772279;
  public static final int radioButtonStyle = 2130772489;
  public static final int ratingBarStyle = 2130772490;
  public static final int reverseLayout = 2130772276;
  public static final int rightArrowVisibility = 2130772086;
  public static final int rightButtonText = 2130772074;
  public static final int rightHint = 2130772075;
  public static final int rightHintTextColor = 2130772078;
  public static final int rightIconMarginRight = 2130772085;
  public static final int rightIconSrc = 2130772083;
  public static final int rightIconVisibility = 2130772084;
  public static final int rightText = 2130772073;
  public static final int rightTextBackground = 2130772081;
  public static final int rightTextColor = 2130772077;
  public static final int rightTextMarginRight = 2130772082;
  public static final int rightTextSize = 2130772076;
  public static final int rightTextStyle = 2130772079;
  public static final int rightTextVisibility = 2130772080;
  public static final int rippleNums = 2130772282;
  public static final int rowHeight = 2130772049;
  public static final int searchHintIcon = 2130772297;
  public static final int searchHintText = 2130772335;
  public static final int searchIcon = 2130772296;
  public static final int searchTextSize = 2130772336;
  public static final int searchViewStyle = 2130772453;
  public static final int searchVisibility = 2130772334;
  public static final int secondLineHint = 2130772521;
  public static final int secondLineHintTextColor = 2130772524;
  public static final int secondLineText = 2130772520;
  public static final int secondLineTextColor = 2130772523;
  public static final int secondLineTextGravity = 2130772526;
  public static final int secondLineTextSize = 2130772522;
  public static final int secondLineTextStyle = 2130772525;
  public static final int secondText = 2130772202;
  public static final int secondTextColor = 2130772204;
  public static final int secondTextIsSingleLine = 2130772206;
  public static final int secondTextMaxLine = 2130772207;
  public static final int secondTextSize = 2130772203;
  public static final int secondTextStyle = 2130772205;
  public static final int selectableItemBackground = 2130772438;
  public static final int selectableItemBackgroundBorderless = 2130772439;
  public static final int selectedTabBg = 2130772371;
  public static final int selectorDrawable = 2130772322;
  public static final int selectorEnabled = 2130772321;
  public static final int shadowDrawable = 2130772317;
  public static final int shadowHeight = 2130772324;
  /**
   * shadowWidth (2130772318) and shadowHeight (2130772324) are six values apart. The panel fields
   * between them break up what looks by name like a pair.
   */
  public static final int shadowWidth = 2130772318;
  public static final int showAsAction = 2130772242;
  public static final int showDividers = 2130772224;
  public static final int showText = 2130772361;
  public static final int singleChoiceItemLayout = 2130772002;
  public static final int spanCount = 2130772275;
  public static final int speed = 2130772064;
  public static final int spinBars = 2130772055;
  public static final int spinnerDropDownItemStyle = 2130772433;
  public static final int spinnerMode = 2130772345;
  public static final int spinnerStyle = 2130772491;
  public static final int splitImage = 2130772372;
  public static final int splitTrack = 2130772360;
  public static final int stackFromEnd = 2130772277;
  public static final int stack_size = 2130772348;
  public static final int startAngle = 2130772029;
  public static final int startColor = 2130772027;
  public static final int state_above_anchor = 2130772269;
  /**
   * The state fields use 2130772533 to 2130772539. The range trio is numbered in first, middle,
   * last order (2130772536, 2130772537, 2130772538), while the file lists it as first, last,
   * middle.
   */
  public static final int state_current_month = 2130772534;
  public static final int state_holiday = 2130772539;
  public static final int state_range_first = 2130772536;
  public static final int state_range_last = 2130772538;
  public static final int state_range_middle = 2130772537;
  public static final int state_selectable = 2130772533;
  public static final int state_today = 2130772535;
  public static final int statusBarBg = 2130772257;
  public static final int submitBackground = 2130772302;
  public static final int subtitle = 2130771974;
  public static final int subtitleTextAppearance = 2130772494;
  public static final int subtitleTextStyle = 2130771976;
  public static final int suggestionRowLayout = 2130772300;
  public static final int sweepAngle = 2130772030;
  public static final int switchMinWidth = 2130772358;
  public static final int switchPadding = 2130772359;
  public static final int switchStyle = 2130772492;
  public static final int switchTextAppearance = 2130772357;
  /**
   * The four tab sets use a stride of 4 across kinds. tab1Src 2130772376 through tab4Src
   * 2130772379, then tab1SelectedSrc 2130772380 through 2130772383, then tab1Text 2130772384
   * through 2130772387. So a tab's Src, SelectedSrc and Text are each 4 apart; for tab2 they are
   * 2130772377, 2130772381 and 2130772385.
   */
  public static final int tab1SelectedSrc = 2130772380;
  public static final int tab1Src = 2130772376;
  public static final int tab1Text = 2130772384;
  public static final int tab2SelectedSrc = 2130772381;
  public static final int tab2Src = 2130772377;
  public static final int tab2Text = 2130772385;
  public static final int tab3SelectedSrc = 2130772382;
  public static final int tab3Src = 2130772378;
  public static final int tab3Text = 2130772386;
  public static final int tab4SelectedSrc = 2130772383;
  public static final int tab4Src = 2130772379;
  public static final int tab4Text = 2130772387;
  public static final int tabCount = 2130772366;
  public static final int tabSelectedTextColor = 2130772369;
  public static final int tabTextColor = 2130772368;
  public static final int tabTextSize = 2130772367;
  public static final int text = 2130772190;
  public static final int textAllCaps = 2130772004;
  public static final int textAppearanceLargePopupMenu = 2130772426;
  public static final int textAppearanceListItem = 2130772461;
  public static final int textAppearanceListItemSmall = 2130772462;
  public static final int textAppearanceSearchResultSubtitle = 2130772451;
  public static final int textAppearanceSearchResultTitle = 2130772450;
  public static final int textAppearanceSmallPopupMenu = 2130772427;
  public static final int textColor = 2130772193;
  public static final int textColorAlertDialogListItem = 2130772479;
  public static final int textColorCenter = 2130772547;
  public static final int textColorOut = 2130772546;
  public static final int textColorSearchUrl = 2130772452;
  public static final int textGravity = 2130772527;
  /**
   * Three look-alike names carry three unrelated values: textSize 2130772192, text_size 2130772229
   * and textSize1 2130772545. textColor 2130772193 and text_color 2130772230 form a similar pair.
   */
  public static final int textSize = 2130772192;
  public static final int textSize1 = 2130772545;
  public static final int textStyle = 2130772195;
  public static final int text_color = 2130772230;
  public static final int text_size = 2130772229;
  public static final int theme = 2130772530;
  public static final int thickness = 2130772061;
  public static final int thirdText = 2130772179;
  public static final int thirdTextColor = 2130772181;
  public static final int thirdTextIsSingleLine = 2130772183;
  public static final int thirdTextMaxLine = 2130772184;
  public static final int thirdTextSize = 2130772180;
  public static final int thirdTextStyle = 2130772182;
  public static final int thumbTextPadding = 2130772356;
  public static final int tipsBackground = 2130772373;
  public static final int tipsTextColor = 2130772374;
  public static final int tipsTextSize = 2130772375;
  public static final int title = 2130771971;
  public static final int titleMarginBottom = 2130772499;
  public static final int titleMarginEnd = 2130772497;
  public static final int titleMarginStart = 2130772496;
  public static final int titleMarginTop = 2130772498;
  public static final int titleMargins = 2130772495;
  public static final int titleMaxLength = 2130772256;
  /**
   * The title text fields are spread widely: titleTextStyle 2130771975, titleTextSize 2130772255
   * and titleTextAppearance 2130772493. The titleMargin fields sit in one run from titleMargins
   * 2130772495 to titleMarginBottom 2130772499.
   */
  public static final int titleTextAppearance = 2130772493;
  public static final int titleTextSize = 2130772255;
  public static final int titleTextStyle = 2130771975;
  public static final int toolbarNavigationButtonStyle = 2130772445;
  public static final int toolbarStyle = 2130772444;
  public static final int topBarColor = 2130772005;
  public static final int topBarHeight = 2130772006;
  public static final int topBottomBarArrowSize = 2130772058;
  /**
   * topLayout runs Width 2130772088, Height 2130772089, then Padding 2130772090 with left, right,
   * top, bottom following. The topLeft fields continue from 2130772095, so the top and bottom
   * layout fields form one stretch from 2130772088 to 2130772162.
   */
  public static final int topLayoutBottomPadding = 2130772094;
  public static final int topLayoutHeight = 2130772089;
  public static final int topLayoutLeftPadding = 2130772091;
  public static final int topLayoutPadding = 2130772090;
  public static final int topLayoutRightPadding = 2130772092;
  public static final int topLayoutTopPadding = 2130772093;
  public static final int topLayoutWidth = 2130772088;
  public static final int topLeftIconSpacingRight = 2130772096;
  public static final int topLeftIconSrc = 2130772095;
  public static final int topLeftIconVisibility = 2130772097;
  public static final int topLeftText = 2130772098;
  public static final int topLeftTextColor = 2130772100;
  public static final int topLeftTextGravity = 2130772104;
  public static final int topLeftTextSize = 2130772099;
  public static final int topLeftTextSpacingLayout = 2130772101;
  public static final int topLeftTextStyle = 2130772102;
  public static final int topLeftTextVisibility = 2130772103;
  public static final int touchModeAbove = 2130772315;
  public static final int touchModeBehind = 2130772316;
  public static final int track = 2130772355;
  public static final int type = 2130772218;
  public static final int up_padding = 2130772351;
  public static final int verticalLineMarginRight = 2130772072;
  public static final int verticalSpacing = 2130772047;
  public static final int viewAbove = 2130772310;
  public static final int viewBehind = 2130772311;
  public static final int voiceIcon = 2130772298;
  /**
   * The window fields run from windowActionBar 2130772388 to windowMinWidthMinor 2130772397. The
   * four fixed-size fields are numbered WidthMajor 2130772392, HeightMinor 2130772393, WidthMinor
   * 2130772394, HeightMajor 2130772395, which matches neither alphabetical order nor a
   * width-then-height grouping.
   */
  public static final int windowActionBar = 2130772388;
  public static final int windowActionBarOverlay = 2130772390;
  public static final int windowActionModeOverlay = 2130772391;
  public static final int windowFixedHeightMajor = 2130772395;
  public static final int windowFixedHeightMinor = 2130772393;
  public static final int windowFixedWidthMajor = 2130772392;
  public static final int windowFixedWidthMinor = 2130772394;
  public static final int windowMinWidthMajor = 2130772396;
  public static final int windowMinWidthMinor = 2130772397;
  public static final int windowNoTitle = 2130772389;
  /**
   * The four xy fields take 2130772208 to 2130772211. They are followed directly by linecolor
   * 2130772212, interval 2130772213, yinterval 2130772214 and bgcolor 2130772215.
   */
  public static final int xylinecolor = 2130772208;
  public static final int xylinewidth = 2130772209;
  public static final int xytextcolor = 2130772210;
  public static final int xytextsize = 2130772211;
  /**
   * The last field in file order is not the highest value. Values here reach from drawerArrowStyle
   * 2130771968 up to dividerColor 2130772548, a span of 580, and all are positive and below
   * Integer.MAX_VALUE 2147483647.
   */
  public static final int yinterval = 2130772214;
}
