package ru.fenrivik.hartmobile;

public final class R {
  private R() {}

  public static final class id {
    public static int action_address = 2131230771;
    public static int action_device_to_ddMenu = 2131230781;
    public static int action_device_to_deviceVariables = 2131230782;
    public static int action_device_to_loopTest = 2131230783;
    public static int action_device_to_pollScan = 2131230784;
    public static int action_device_to_trend = 2131230785;
    public static int action_diagnostics = 2131230786;
    public static int action_help = 2131230788;
    public static int action_pollScan_to_device = 2131230795;
    public static int action_scan_to_device = 2131230796;
    public static int action_scan_to_license = 2131230797;
    public static int action_write_tag = 2131230799;
    public static int btn12 = 2131230831;
    public static int btn16 = 2131230832;
    public static int btn20 = 2131230833;
    public static int btn21p5 = 2131230834;
    public static int btn3p6 = 2131230835;
    public static int btn4 = 2131230836;
    public static int btn8 = 2131230837;
    public static int btnAbout = 2131230838;
    public static int btnActivate = 2131230839;
    public static int btnActivateFromBanner = 2131230840;
    public static int btnBack = 2131230841;
    public static int btnClearTrend = 2131230842;
    public static int btnConnectUsb = 2131230843;
    public static int btnContinueTrial = 2131230844;
    public static int btnCopyId = 2131230845;
    public static int btnDdMenu = 2131230846;
    public static int btnDelete = 2131230847;
    public static int btnDeviceVariables = 2131230848;
    public static int btnDisconnect = 2131230849;
    public static int btnExitLoop = 2131230850;
    public static int btnImportDd = 2131230851;
    public static int btnLoopTest = 2131230852;
    public static int btnOpen = 2131230853;
    public static int btnPollScan = 2131230854;
    public static int btnReadOnce = 2131230855;
    public static int btnRefresh = 2131230856;
    public static int btnRefreshBt = 2131230857;
    public static int btnScan = 2131230858;
    public static int btnSetManual = 2131230859;
    public static int btnShareLog = 2131230860;
    public static int btnStartScan = 2131230861;
    public static int btnTelegram = 2131230862;
    public static int btnTogglePolling = 2131230863;
    public static int ddMenuFragment = 2131230904;
    public static int deviceFragment = 2131230916;
    public static int deviceVariablesFragment = 2131230917;
    public static int etCode = 2131230948;
    public static int etManual = 2131230949;
    public static int layoutFiles = 2131231003;
    public static int layoutMenu = 2131231004;
    public static int licenseFragment = 2131231008;
    public static int loopTestFragment = 2131231015;
    public static int nav_graph = 2131231078;
    public static int nav_host_fragment = 2131231079;
    public static int pollScanFragment = 2131231131;
    public static int progressBar = 2131231135;
    public static int recyclerBt = 2131231141;
    public static int recyclerFiles = 2131231142;
    public static int recyclerMenu = 2131231143;
    public static int recyclerResults = 2131231144;
    public static int rvVariables = 2131231154;
    public static int scanFragment = 2131231159;
    public static int toolbar = 2131231254;
    public static int trendFragment = 2131231265;
    public static int trendView = 2131231266;
    public static int trialBanner = 2131231267;
    public static int tvActivationId = 2131231269;
    public static int tvActiveCurrent = 2131231270;
    public static int tvAddress = 2131231271;
    public static int tvConnectionStatus = 2131231272;
    public static int tvCurrentValue = 2131231273;
    public static int tvDate = 2131231274;
    public static int tvDescriptor = 2131231275;
    public static int tvDeviceAddress = 2131231276;
    public static int tvDeviceId = 2131231277;
    public static int tvDeviceName = 2131231278;
    public static int tvDeviceRevision = 2131231279;
    public static int tvDocInfo = 2131231280;
    public static int tvFileName = 2131231281;
    public static int tvHartRevision = 2131231282;
    public static int tvHelp = 2131231283;
    public static int tvLabel = 2131231284;
    public static int tvLicenseStatus = 2131231285;
    public static int tvLoopCurrent = 2131231286;
    public static int tvManufacturer = 2131231287;
    public static int tvMenuTitle = 2131231288;
    public static int tvMessage = 2131231289;
    public static int tvMinMax = 2131231290;
    public static int tvNoBtDevices = 2131231291;
    public static int tvNoFiles = 2131231292;
    public static int tvNoResults = 2131231293;
    public static int tvPercent = 2131231294;
    public static int tvProgress = 2131231295;
    public static int tvPv = 2131231296;
    public static int tvQv = 2131231297;
    public static int tvResult = 2131231298;
    public static int tvResultCount = 2131231299;
    public static int tvScanStatus = 2131231300;
    public static int tvStatus = 2131231301;
    public static int tvSv = 2131231302;
    public static int tvTag = 2131231303;
    public static int tvTagName = 2131231304;
    public static int tvTrendTitle = 2131231305;
    public static int tvTrialStatus = 2131231306;
    public static int tvTv = 2131231307;
    public static int tvType = 2131231308;
    public static int tvVarClass = 2131231309;
    public static int tvVarLabel = 2131231310;
    public static int tvVarValue = 2131231311;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131427356;
    public static int fragment_dd_menu = 2131427373;
    public static int fragment_device = 2131427374;
    public static int fragment_device_variables = 2131427375;
    public static int fragment_license = 2131427376;
    public static int fragment_loop_test = 2131427377;
    public static int fragment_poll_scan = 2131427378;
    public static int fragment_scan = 2131427379;
    public static int fragment_trend = 2131427380;
    public static int item_bluetooth_device = 2131427383;
    public static int item_dd_file = 2131427384;
    public static int item_dd_menu = 2131427385;
    public static int item_device_variable = 2131427386;
    public static int item_poll_result = 2131427387;

    private layout() {}
  }

  public static final class string {
    public static int app_name = 2131820572;
    public static int title_dd_menu = 2131820714;
    public static int title_device = 2131820715;
    public static int title_device_variables = 2131820716;
    public static int title_loop_test = 2131820717;
    public static int title_poll_scan = 2131820718;
    public static int title_scan = 2131820719;
    public static int title_trend = 2131820720;

    private string() {}
  }

  public static final class style {
    public static int HartButton = 2131886370;
    public static int HartButton_Outlined = 2131886371;
    public static int HartButton_Text = 2131886372;
    public static int InfoLabel = 2131886373;
    public static int InfoRow = 2131886374;
    public static int InfoValue = 2131886375;
    public static int InfoValueBig = 2131886376;
    public static int Theme_HartMobile = 2131886638;

    private style() {}
  }

  public static final class xml {
    public static int device_filter = 2132017152;
    public static int file_paths = 2132017153;

    private xml() {}
  }

  public static final class navigation {
    public static int nav_graph = 2131689472;

    private navigation() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131623936;
    public static int ic_launcher_round = 2131623937;
    public static int store_icon_512 = 2131623938;

    private mipmap() {}
  }

  public static final class drawable {
    public static int bg_activation_id = 2131165305;

    private drawable() {}
  }

  public static final class menu {
    public static int device_menu = 2131558400;

    private menu() {}
  }

  public static final class dimen {
    public static int content_max_width = 2131099741;
    public static int content_padding_h = 2131099742;

    private dimen() {}
  }
}
