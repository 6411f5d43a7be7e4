package com.telbenor.lomag.warehousemanagement;

public final class R {
	private R() {
	}

	public static final class anim {
		private anim() {
		}

		public static int enter = 2130771992;
		public static int exit = 2130771993;
		public static int pop_enter = 2130771995;
		public static int pop_exit = 2130771996;
	}

	public static final class array {
		private array() {
		}

		public static int documents_type = 2130903040;
		public static int excel_labels_list = 2130903041;
		public static int listItemsOnRemove = 2130903042;
		public static int months = 2130903043;
		public static int units = 2130903044;
	}

	public static final class attr {
		private attr() {
		}

		public static int childHeight = 2130968653;
		public static int childWidth = 2130968654;
		public static int labelerClass = 2130968740;
		public static int labelerFormat = 2130968741;
	}

	public static final class color {
		private color() {
		}

		public static int button_color = 2131099687;
		public static int dialog_button_pressed_color = 2131099701;
		public static int dialog_button_selected_color = 2131099702;
		public static int dialog_title_color = 2131099703;
		public static int error_color = 2131099708;
		public static int labels_color = 2131099716;
		public static int main_background_color = 2131099717;
		public static int main_background_pressed_color = 2131099718;
		public static int summary_color = 2131099748;
		public static int transparent = 2131099757;
	}

	public static final class dimen {
		private dimen() {
		}

		public static int activity_horizontal_margin = 2131165265;
		public static int activity_vertical_margin = 2131165266;
		public static int add_items_button_padding = 2131165267;
		public static int add_unit_icon_size = 2131165268;
		public static int button_height = 2131165269;
		public static int column_stock_barcode = 2131165270;
		public static int column_stock_count = 2131165271;
		public static int column_stock_icon = 2131165272;
		public static int column_width = 2131165273;
		public static int dialog_title_padding = 2131165281;
		public static int dialogs_edit_text_width = 2131165282;
		public static int dialogs_short_edit_text_width = 2131165283;
		public static int edit_text_height = 2131165286;
		public static int email_fields_width = 2131165287;
		public static int file_selector_padding = 2131165288;
		public static int item_photo_height = 2131165296;
		public static int item_photo_width = 2131165297;
		public static int multiline_edittext_height = 2131165298;
		public static int scan_dialogs_width = 2131165314;
		public static int small_labels_size = 2131165315;
		public static int small_padding = 2131165316;
		public static int summary_column_width = 2131165317;
	}

	public static final class drawable {
		private drawable() {
		}

		public static int button_background = 2131230807;
		public static int dakumenty = 2131230827;
		public static int dialog_button_background = 2131230828;
		public static int dokumenty = 2131230829;
		public static int dopisz_do_pliku = 2131230830;
		public static int edit_normal = 2131230831;
		public static int edit_normaltemp = 2131230832;
		public static int edit_sel = 2131230833;
		public static int edit_sel_background = 2131230834;
		public static int edit_unsel_background = 2131230835;
		public static int edittext_background = 2131230836;
		public static int file = 2131230837;
		public static int folder = 2131230838;
		public static int ic_action_attachment = 2131230841;
		public static int ic_action_email = 2131230842;
		public static int ic_action_save = 2131230844;
		public static int ic_add_item = 2131230845;
		public static int ic_auto_scan = 2131230846;
		public static int ic_camera = 2131230847;
		public static int ic_change = 2131230848;
		public static int ic_doc_preview = 2131230850;
		public static int ic_edit_date = 2131230851;
		public static int ic_edit_item = 2131230852;
		public static int ic_export = 2131230853;
		public static int ic_flash = 2131230854;
		public static int ic_flash_out = 2131230855;
		public static int ic_item_history = 2131230856;
		public static int ic_keyboard = 2131230857;
		public static int ic_landscape = 2131230858;
		public static int ic_launcher = 2131230859;
		public static int ic_manual_scan = 2131230860;
		public static int ic_portrait = 2131230861;
		public static int ic_remove_item = 2131230862;
		public static int ic_scan = 2131230863;
		public static int ic_search = 2131230864;
		public static int icon = 2131230865;
		public static int image_view_background = 2131230866;
		public static int image_view_background_trans = 2131230867;
		public static int left_shadow = 2131230868;
		public static int lomag_bs = 2131230869;
		public static int lomag_wm = 2131230870;
		public static int mail = 2131230871;
		public static int nowy_plik = 2131230884;
		public static int podglad_danych = 2131230885;
		public static int przeglad_plikow = 2131230886;
		public static int przyjecie = 2131230887;
		public static int remanent = 2131230888;
		public static int right_shadow = 2131230889;
		public static int slider_back = 2131230890;
		public static int stan = 2131230891;
		public static int top_graf = 2131230895;
		public static int up_folder = 2131230896;
		public static int ustawienia = 2131230897;
		public static int wydanie = 2131230898;
		public static int wyeksportuj_plik = 2131230899;
		public static int zapisz_plik = 2131230900;
	}

	public static final class id {
		private id() {
		}

		public static int EditTextEmailSubject = 2131296258;
		public static int FrameLayout1 = 2131296260;
		public static int ImageViewLogo = 2131296261;
		public static int LinearLayout = 2131296262;
		public static int LinearLayout01 = 2131296263;
		public static int LinearLayout1 = 2131296264;
		public static int LinearLayoutDate = 2131296265;
		public static int RelativeLayout1 = 2131296267;
		public static int RelativeLayoutSpinner = 2131296268;
		public static int ScrollView1 = 2131296271;
		public static int action_auto_scan = 2131296305;
		public static int action_export = 2131296316;
		public static int action_flash = 2131296317;
		public static int action_import = 2131296319;
		public static int action_keyboard = 2131296320;
		public static int action_ok = 2131296326;
		public static int action_orientation = 2131296327;
		public static int action_pro = 2131296328;
		public static int action_save = 2131296329;
		public static int action_save_file = 2131296330;
		public static int action_scan = 2131296331;
		public static int action_send_email = 2131296332;
		public static int action_settings = 2131296333;
		public static int bottom_bar = 2131296347;
		public static int button3 = 2131296348;
		public static int button3V = 2131296349;
		public static int button4V = 2131296350;
		public static int button5V = 2131296351;
		public static int buttonAdd = 2131296352;
		public static int buttonAddDocument = 2131296353;
		public static int buttonBack = 2131296354;
		public static int buttonBuy = 2131296355;
		public static int buttonCancel = 2131296356;
		public static int buttonDate = 2131296357;
		public static int buttonDelete = 2131296358;
		public static int buttonDeleteV = 2131296359;
		public static int buttonDontDelete = 2131296360;
		public static int buttonDontDeleteV = 2131296361;
		public static int buttonDontImport = 2131296362;
		public static int buttonEmailCancel = 2131296363;
		public static int buttonEmailSend = 2131296364;
		public static int buttonExecuteQuery = 2131296365;
		public static int buttonExecuteQueryOther = 2131296366;
		public static int buttonFileCancel = 2131296367;
		public static int buttonFileSave = 2131296368;
		public static int buttonHelp = 2131296369;
		public static int buttonImport = 2131296370;
		public static int buttonInstruction = 2131296371;
		public static int buttonLoadScript = 2131296372;
		public static int buttonNegative = 2131296373;
		public static int buttonNewFolder = 2131296374;
		public static int buttonOK = 2131296375;
		public static int buttonPositive = 2131296377;
		public static int buttonTime = 2131296378;
		public static int buttonUnlock = 2131296379;
		public static int button_cancel = 2131296381;
		public static int button_ok = 2131296382;
		public static int checkBoxClear = 2131296384;
		public static int checkBoxConflictMessage = 2131296385;
		public static int checkBoxRemoved = 2131296386;
		public static int container = 2131296391;
		public static int datePicker1 = 2131296397;
		public static int dateSliderButLayout = 2131296398;
		public static int dateSliderCancelButton = 2131296399;
		public static int dateSliderContainer = 2131296400;
		public static int dateSliderOkButton = 2131296401;
		public static int dateSliderTitleText = 2131296402;
		public static int editTextCount = 2131296407;
		public static int editTextDate = 2131296408;
		public static int editTextDialogBarcode = 2131296409;
		public static int editTextDialogPrice = 2131296410;
		public static int editTextEmailAddress = 2131296411;
		public static int editTextFileName = 2131296412;
		public static int editTextName = 2131296413;
		public static int editTextNewUnit = 2131296414;
		public static int editTextNr = 2131296415;
		public static int editTextPass = 2131296416;
		public static int editTextQuery = 2131296417;
		public static int editTextRemarks = 2131296418;
		public static int editTextSearch = 2131296419;
		public static int emailaddress = 2131296421;
		public static int fileFilter = 2131296425;
		public static int fileLinearLayout2 = 2131296426;
		public static int fileLinearLayout3 = 2131296427;
		public static int fileNameText = 2131296428;
		public static int fileTextView1 = 2131296429;
		public static int formatDescription = 2131296431;
		public static int horizontalScrollView1 = 2131296436;
		public static int imageView1 = 2131296442;
		public static int imageView2 = 2131296443;
		public static int imageView3 = 2131296444;
		public static int imageView4 = 2131296445;
		public static int imageViewAddNewUnit = 2131296446;
		public static int imageViewContinue = 2131296447;
		public static int imageViewCreatePhoto = 2131296448;
		public static int imageViewDocumentPreview = 2131296449;
		public static int imageViewDocumentPreview2 = 2131296450;
		public static int imageViewItemAdd = 2131296451;
		public static int imageViewItemEdit = 2131296452;
		public static int imageViewItemHistory = 2131296453;
		public static int imageViewItemPhoto = 2131296454;
		public static int imageViewLarge = 2131296455;
		public static int imageViewPhoto = 2131296456;
		public static int imageViewRemove = 2131296457;
		public static int imageViewScanBarcode = 2131296458;
		public static int imageViewSearch = 2131296459;
		public static int linearLayout1 = 2131296465;
		public static int linearLayout2 = 2131296466;
		public static int linearLayout3 = 2131296467;
		public static int linearLayout4 = 2131296468;
		public static int linearLayout5 = 2131296469;
		public static int linearLayout6 = 2131296470;
		public static int linearLayout7 = 2131296471;
		public static int linearLayoutAddButton = 2131296472;
		public static int linearLayoutBackButton = 2131296473;
		public static int linearLayoutButtons = 2131296474;
		public static int linearLayoutCodes = 2131296475;
		public static int linearLayoutDateChooser = 2131296476;
		public static int linearLayoutExportButton = 2131296477;
		public static int linearLayoutFileSaveMail = 2131296478;
		public static int linearLayoutFileSaveSave = 2131296479;
		public static int linearLayoutHeader = 2131296480;
		public static int linearLayoutMainDataAquire = 2131296481;
		public static int linearLayoutMainInventarization = 2131296482;
		public static int linearLayoutMainItems = 2131296483;
		public static int linearLayoutMainRelease = 2131296484;
		public static int linearLayoutMainSettings = 2131296485;
		public static int linearLayoutMainStockState = 2131296486;
		public static int linearLayoutMenu = 2131296487;
		public static int linearLayoutRemoveButton = 2131296488;
		public static int linearLayoutStandardButtons = 2131296489;
		public static int linearLayoutVerticalButtons = 2131296490;
		public static int listViewFileList = 2131296492;
		public static int listViewIventarisationSummary = 2131296493;
		public static int listViewRemoveItems = 2131296494;
		public static int listViewStockItems = 2131296495;
		public static int listViewSummary = 2131296496;
		public static int messageText = 2131296499;
		public static int progressBar = 2131296511;
		public static int progressBar1 = 2131296512;
		public static int progressBarStockItems = 2131296513;
		public static int relativeLayout = 2131296517;
		public static int saveFileDialog = 2131296520;
		public static int scrollView1 = 2131296525;
		public static int scrollView2 = 2131296526;
		public static int search = 2131296527;
		public static int separator = 2131296539;
		public static int spinner1 = 2131296546;
		public static int spinner_date = 2131296547;
		public static int textView2 = 2131296573;
		public static int textView3 = 2131296574;
		public static int textViewAddedItems = 2131296575;
		public static int textViewAlreadyAddedItems = 2131296576;
		public static int textViewAlreadyEx = 2131296577;
		public static int textViewAvgPriceLabel = 2131296578;
		public static int textViewCodeLabel = 2131296579;
		public static int textViewConfText = 2131296580;
		public static int textViewConflictMessage = 2131296581;
		public static int textViewCount = 2131296582;
		public static int textViewDate = 2131296583;
		public static int textViewDateChooserDate = 2131296584;
		public static int textViewDateError = 2131296585;
		public static int textViewDateLabel = 2131296586;
		public static int textViewDifference = 2131296587;
		public static int textViewDiffernceLabel = 2131296588;
		public static int textViewDocumentNr = 2131296589;
		public static int textViewEmailFileName = 2131296590;
		public static int textViewEmailSubject = 2131296591;
		public static int textViewError = 2131296592;
		public static int textViewErrorMessage = 2131296593;
		public static int textViewFileSelectorTitle = 2131296594;
		public static int textViewImportLabel = 2131296595;
		public static int textViewImported = 2131296596;
		public static int textViewItem = 2131296597;
		public static int textViewItemBarcode = 2131296598;
		public static int textViewItemBarcodeLabel = 2131296599;
		public static int textViewItemCount = 2131296600;
		public static int textViewItemCountLabel = 2131296601;
		public static int textViewItemName = 2131296602;
		public static int textViewItemNameLabel = 2131296603;
		public static int textViewItemUnit = 2131296604;
		public static int textViewItemValue = 2131296605;
		public static int textViewItemValueLabel = 2131296606;
		public static int textViewName = 2131296607;
		public static int textViewNameLabel = 2131296608;
		public static int textViewNameSummary = 2131296609;
		public static int textViewNameUnclickable = 2131296610;
		public static int textViewNewQuantity = 2131296611;
		public static int textViewNewQuantityLabel = 2131296612;
		public static int textViewNewValue = 2131296613;
		public static int textViewNewValueLabel = 2131296614;
		public static int textViewNoBarcodeError = 2131296615;
		public static int textViewNoItems = 2131296616;
		public static int textViewNoNameError = 2131296617;
		public static int textViewNr = 2131296618;
		public static int textViewNrLabel = 2131296619;
		public static int textViewOldQuantity = 2131296620;
		public static int textViewOldQuantityLabel = 2131296621;
		public static int textViewOldQuantitySummaryLabel = 2131296622;
		public static int textViewOldValue = 2131296623;
		public static int textViewOldValueSummaryLabel = 2131296624;
		public static int textViewPhoto = 2131296625;
		public static int textViewPrice = 2131296626;
		public static int textViewPriceLabel = 2131296627;
		public static int textViewProgress = 2131296628;
		public static int textViewPromoText = 2131296629;
		public static int textViewQuery = 2131296630;
		public static int textViewQueryResult = 2131296631;
		public static int textViewRemarks = 2131296632;
		public static int textViewRemarks2 = 2131296633;
		public static int textViewRemarksLabel = 2131296634;
		public static int textViewSelectedDate = 2131296635;
		public static int textViewStock = 2131296636;
		public static int textViewStockLabel = 2131296637;
		public static int textViewSumValueLabel = 2131296638;
		public static int textViewTitle = 2131296639;
		public static int textViewUnfinished = 2131296640;
		public static int textViewUnitUnclickable = 2131296641;
		public static int textViewValue = 2131296642;
		public static int textViewValueLabel = 2131296643;
		public static int textViewVersion = 2131296644;
		public static int textViewWrong = 2131296645;
		public static int textViewWrongCount = 2131296646;
		public static int textViewWrongItems = 2131296647;
		public static int textViewWrongPrice = 2131296648;
		public static int textViewextension = 2131296649;
		public static int timePicker1 = 2131296651;
		public static int view1 = 2131296662;
	}

	public static final class layout {
		private layout() {
		}

		public static int activity_choose_codes = 2131492892;
		public static int activity_error = 2131492893;
		public static int activity_import_options = 2131492894;
		public static int activity_inventarisation_summary = 2131492895;
		public static int activity_item = 2131492896;
		public static int activity_item_history = 2131492897;
		public static int activity_main = 2131492898;
		public static int altdateslider = 2131492899;
		public static int confirmation_dialog = 2131492900;
		public static int custom_spinner_item = 2131492902;
		public static int customdateslider = 2131492903;
		public static int date_chooser_in_stock = 2131492904;
		public static int date_time_layout = 2131492905;
		public static int datetimeslider = 2131492906;
		public static int defaultdateslider = 2131492907;
		public static int dialog_conflict_items = 2131492908;
		public static int dialog_image = 2131492909;
		public static int dialog_import_confirmation = 2131492910;
		public static int dialogbuttons = 2131492911;
		public static int dialogtitle = 2131492912;
		public static int documents_view = 2131492913;
		public static int email_fragment_view = 2131492914;
		public static int file_selector_fragment_view = 2131492915;
		public static int fragment_main = 2131492916;
		public static int import_options_activity = 2131492917;
		public static int import_summary = 2131492918;
		public static int imported_data_fragment = 2131492919;
		public static int inv_summary_dialog_fragment = 2131492920;
		public static int inv_summary_element = 2131492921;
		public static int item_document_view = 2131492922;
		public static int item_fragment = 2131492923;
		public static int item_history_element = 2131492924;
		public static int item_history_fragment = 2131492925;
		public static int loading_data_progress_bar = 2131492926;
		public static int main_view_fragment = 2131492927;
		public static int monthyeardateslider = 2131492928;
		public static int new_aquire_fragment = 2131492929;
		public static int new_doc_element_dialog_fragment = 2131492930;
		public static int new_item_view = 2131492931;
		public static int not_used_element = 2131492932;
		public static int not_used_elements_fragment = 2131492933;
		public static int preference_with_small_text = 2131492940;
		public static int promo_fragment = 2131492941;
		public static int remove_fragment = 2131492942;
		public static int remove_item = 2131492943;
		public static int remove_units = 2131492944;
		public static int send_file_fragment_view = 2131492948;
		public static int settings_fragment = 2131492949;
		public static int simple_ask_dialog = 2131492950;
		public static int stock_activity = 2131492951;
		public static int stock_element = 2131492952;
		public static int stock_fragment = 2131492953;
		public static int test_db_layout = 2131492955;
		public static int timeslider = 2131492956;
		public static int unlock_dialog = 2131492959;
	}

	public static final class menu {
		private menu() {
		}

		public static int choose_codes = 2131558400;
		public static int error = 2131558401;
		public static int import_options = 2131558402;
		public static int inventarisation_summary = 2131558403;
		public static int item = 2131558404;
		public static int item_history = 2131558405;
		public static int main = 2131558406;
		public static int scan_menu = 2131558407;
		public static int scan_menu_without_flash = 2131558408;
		public static int stock_actionbar_menu = 2131558409;
		public static int stock_extra_menu = 2131558410;
	}

	public static final class raw {
		private raw() {
		}

		public static int count_documents_with_type = 2131623936;
		public static int document_element_added = 2131623937;
		public static int get_barcode = 2131623938;
		public static int get_doc_name = 2131623939;
		public static int get_document = 2131623940;
		public static int get_document_elements_from_document = 2131623941;
		public static int get_documents = 2131623942;
		public static int get_documents_count = 2131623943;
		public static int get_existing_item = 2131623944;
		public static int get_item = 2131623945;
		public static int get_item_name = 2131623946;
		public static int get_items = 2131623947;
		public static int get_items_count = 2131623948;
		public static int get_name = 2131623949;
		public static int get_unit_id = 2131623950;
		public static int get_units = 2131623951;
		public static int instruction = 2131623952;
		public static int item_history = 2131623953;
		public static int items_with_code = 2131623954;
		public static int last_document_date = 2131623955;
		public static int new_elements = 2131623956;
		public static int remove_units = 2131623957;
		public static int removed_items_quantity = 2131623958;
		public static int sql_test = 2131623959;
		public static int stoc_value = 2131623960;
		public static int stoc_value_with_unfinished = 2131623961;
		public static int stock_value_of_item = 2131623962;
	}

	public static final class string {
		private string() {
		}

		public static int accept_changes = 2131689499;
		public static int action_settings = 2131689500;
		public static int add = 2131689501;
		public static int add_item = 2131689502;
		public static int add_items_and_stocks = 2131689503;
		public static int adress = 2131689504;
		public static int after_scan_info = 2131689505;
		public static int app_crashed = 2131689507;
		public static int app_name = 2131689508;
		public static int aquire_title = 2131689509;
		public static int ask_finish_inventarisation = 2131689510;
		public static int attachment = 2131689511;
		public static int auto_scan = 2131689512;
		public static int auto_scan_button = 2131689513;
		public static int avrage_price = 2131689514;
		public static int back_to_add = 2131689515;
		public static int barcode = 2131689516;
		public static int button_cancel = 2131689517;
		public static int button_new_folder = 2131689518;
		public static int button_save = 2131689519;
		public static int buy = 2131689520;
		public static int buy_full = 2131689521;
		public static int cancel = 2131689522;
		public static int cancel_changes = 2131689523;
		public static int cannotSaveFileMessage = 2131689524;
		public static int choose_date = 2131689525;
		public static int choose_date_and_time = 2131689526;
		public static int choose_item = 2131689527;
		public static int choose_time = 2131689528;
		public static int clear_database = 2131689529;
		public static int clear_db = 2131689530;
		public static int code = 2131689531;
		public static int code128 = 2131689532;
		public static int code39 = 2131689533;
		public static int code93 = 2131689534;
		public static int conflict_message = 2131689553;
		public static int contact_text = 2131689554;
		public static int contact_text2 = 2131689555;
		public static int contact_text3 = 2131689556;
		public static int content = 2131689557;
		public static int count = 2131689558;
		public static int count_on_remove = 2131689559;
		public static int createButtonText = 2131689560;
		public static int data = 2131689561;
		public static int data_matrix = 2131689562;
		public static int date = 2131689563;
		public static int dateSliderTitle = 2131689564;
		public static int date_error = 2131689565;
		public static int date_error_future = 2131689566;
		public static int db_exported = 2131689567;
		public static int db_import = 2131689568;
		public static int db_imported = 2131689569;
		public static int db_replace = 2131689570;
		public static int default_subject = 2131689571;
		public static int difference = 2131689572;
		public static int doc_limits = 2131689573;
		public static int document_name = 2131689574;
		public static int document_nr = 2131689575;
		public static int documents = 2131689576;
		public static int documents_title = 2131689577;
		public static int dodaj_dokument = 2131689578;
		public static int dont_import = 2131689579;
		public static int ean13 = 2131689580;
		public static int ean8 = 2131689581;
		public static int edit_item = 2131689582;
		public static int empty_doc = 2131689583;
		public static int enter_file_name = 2131689584;
		public static int enter_key = 2131689585;
		public static int execute_query_other = 2131689586;
		public static int execute_query_select = 2131689587;
		public static int existing_code = 2131689588;
		public static int existing_name = 2131689589;
		public static int export = 2131689590;
		public static int export_db = 2131689591;
		public static int export_error = 2131689592;
		public static int fileNameFirstMessage = 2131689593;
		public static int file_error = 2131689594;
		public static int file_overrides_stock = 2131689595;
		public static int folderCreationError = 2131689596;
		public static int folderCreationOk = 2131689597;
		public static int full_version = 2131689598;
		public static int goods = 2131689599;
		public static int hello_world = 2131689600;
		public static int help = 2131689601;
		public static int helpTitle = 2131689602;
		public static int import_and_change = 2131689603;
		public static int import_confirmation = 2131689604;
		public static int import_db = 2131689605;
		public static int import_db_but = 2131689606;
		public static int import_error = 2131689607;
		public static int import_fail = 2131689608;
		public static int import_file_confirmation = 2131689609;
		public static int import_file_format_description = 2131689610;
		public static int import_finished = 2131689611;
		public static int import_from_xml = 2131689612;
		public static int import_in_progress = 2131689613;
		public static int import_options_title = 2131689614;
		public static int import_success = 2131689615;
		public static int import_summary = 2131689616;
		public static int import_text = 2131689617;
		public static int imported_items = 2131689618;
		public static int include_price = 2131689619;
		public static int insert_next = 2131689620;
		public static int instruction = 2131689621;
		public static int inventarization_title = 2131689622;
		public static int itemHistory_title = 2131689623;
		public static int item_limits = 2131689624;
		public static int items_added = 2131689625;
		public static int items_already_existing = 2131689626;
		public static int itf = 2131689627;
		public static int load_script = 2131689628;
		public static int loading_data = 2131689629;
		public static int mail_topic = 2131689630;
		public static int name = 2131689631;
		public static int newFolderButtonText = 2131689632;
		public static int newFolderDialogMessage = 2131689633;
		public static int new_item = 2131689634;
		public static int new_quantity = 2131689635;
		public static int new_unit = 2131689636;
		public static int no = 2131689637;
		public static int no_code_error = 2131689638;
		public static int no_count_error = 2131689639;
		public static int no_doc = 2131689640;
		public static int no_file_manager = 2131689641;
		public static int no_item_history = 2131689642;
		public static int no_item_in_stock = 2131689643;
		public static int no_items = 2131689644;
		public static int no_name_error = 2131689645;
		public static int no_price_error = 2131689646;
		public static int no_scan_mode = 2131689647;
		public static int no_unit = 2131689648;
		public static int not_used_elements = 2131689649;
		public static int ok = 2131689650;
		public static int okButtonText = 2131689651;
		public static int old_quantity = 2131689652;
		public static int only_item_data = 2131689653;
		public static int pass_ok = 2131689654;
		public static int pdf417 = 2131689655;
		public static int photo = 2131689656;
		public static int price = 2131689657;
		public static int price2 = 2131689658;
		public static int privacy_policy = 2131689659;
		public static int privacy_policy_link = 2131689660;
		public static int pro_version = 2131689661;
		public static int promo_mail = 2131689662;
		public static int przyjecie = 2131689663;
		public static int qr_code = 2131689664;
		public static int quantity = 2131689665;
		public static int regex_email = 2131689666;
		public static int regex_phone = 2131689667;
		public static int release_title = 2131689668;
		public static int remanent = 2131689669;
		public static int remanent_changes = 2131689670;
		public static int remanent_conf = 2131689671;
		public static int remanent_question = 2131689672;
		public static int remanent_question_actual = 2131689673;
		public static int remanent_question_show = 2131689674;
		public static int remanent_question_zero = 2131689675;
		public static int remove = 2131689676;
		public static int remove_all = 2131689677;
		public static int remove_confirmation = 2131689678;
		public static int remove_confirmation_doc = 2131689679;
		public static int remove_title = 2131689680;
		public static int remove_units = 2131689681;
		public static int report = 2131689682;
		public static int right_key = 2131689683;
		public static int save = 2131689684;
		public static int save_and_exit = 2131689685;
		public static int save_and_finish_later = 2131689686;
		public static int save_in_file = 2131689687;
		public static int saved_in = 2131689688;
		public static int scan_info = 2131689689;
		public static int scan_next = 2131689690;
		public static int scan_only = 2131689691;
		public static int search_text = 2131689693;
		public static int select_file_to_import = 2131689694;
		public static int send = 2131689695;
		public static int send_email = 2131689696;
		public static int send_files = 2131689697;
		public static int set = 2131689698;
		public static int shopTitle = 2131689699;
		public static int sorry = 2131689700;
		public static int sorry_app_crashed = 2131689701;
		public static int stan_magazynu = 2131689702;
		public static int start_import = 2131689703;
		public static int state_for_day = 2131689704;
		public static int stock = 2131689706;
		public static int stock_file_name = 2131689707;
		public static int stock_title = 2131689708;
		public static int subject = 2131689709;
		public static int summary = 2131689710;
		public static int time = 2131689711;
		public static int title_activity_error = 2131689712;
		public static int to_much_to_remove = 2131689713;
		public static int towary = 2131689714;
		public static int unfinished = 2131689715;
		public static int uninished_inv = 2131689716;
		public static int unit = 2131689717;
		public static int units_removed = 2131689718;
		public static int unlock = 2131689719;
		public static int upca = 2131689720;
		public static int upce = 2131689721;
		public static int use_for_all = 2131689722;
		public static int ustawienia = 2131689723;
		public static int ustawienia2 = 2131689724;
		public static int uwagi = 2131689725;
		public static int value = 2131689726;
		public static int value_short = 2131689727;
		public static int value_summary = 2131689728;
		public static int version_label = 2131689729;
		public static int wrong_email = 2131689730;
		public static int wrong_import = 2131689731;
		public static int wrong_key = 2131689732;
		public static int wydanie = 2131689733;
		public static int yes = 2131689734;
	}

	public static final class style {
		private style() {
		}

		public static int AppBaseTheme = 2131755013;
		public static int AppTheme = 2131755014;
		public static int CustomActionBarTheme = 2131755171;
		public static int MY_DIALOG = 2131755172;
		public static int Scroller = 2131755200;
		public static int editTextStyle = 2131755363;
		public static int textViewLabelStyle = 2131755364;
	}

	public static final class styleable {
		private styleable() {
		}

		public static int[] ScrollLayout = new int[] { 2130968653,
				2130968654, 2130968740, 2130968741 };
		public static int ScrollLayout_childHeight = 0;
		public static int ScrollLayout_childWidth = 1;
		public static int ScrollLayout_labelerClass = 2;
		public static int ScrollLayout_labelerFormat = 3;
	}

	public static final class xml {
		private xml() {
		}

		public static int choose_codes = 2131886082;
		public static int file_paths = 2131886083;
		public static int global_tracker = 2131886084;
		public static int import_options = 2131886085;
		public static int preferances = 2131886086;
		public static int preferances_free = 2131886087;
	}
}
