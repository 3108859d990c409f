/*
 * Holds every user-visible text as a MessageKey constant carrying one string per language, and
 * returns the one for the current language. Each key's array is indexed by Language ordinal, so
 * get picks a string through the single language field that setLanguage changes, then either
 * strips its placeholders or fills them with MessageFormat. Because get reads the field on each
 * call and returns a plain String, a string already fetched keeps the language it was fetched in;
 * only texts fetched after setLanguage follow the new language.
 */
package com.cm55.ve.i18n;

import java.text.MessageFormat;

import com.google.inject.Singleton;

/**
 * All texts shown by the program, in Japanese and English.
 * <p>
 * One instance is shared by every window. MainWindow sets the language once at start-up; before
 * that the texts are Japanese.
 * </p>
 */
@Singleton
public class Messages {

  /**
   * The languages, in the order of the stored language index (0 = Japanese, the default).
   */
  public enum Language {
    /**
     * JA must stay first: its ordinal 0 selects texts[0], the first (Japanese) constructor
     * argument of every MessageKey. Reordering the constants would swap the language of every text
     * and change what a stored language index means.
     */
    JA("日本語"),
    /**
     * EN's ordinal 1 selects texts[1]. A third constant would have ordinal 2, past the two-entry
     * arrays, and every get under it would throw ArrayIndexOutOfBoundsException until MessageKey
     * takes a third text.
     */
    EN("English");

    /** Name of the language, written in that language */
    public final String label;

    /**
     * Each label is fixed in its own language, so a language chooser shows 日本語 and English
     * whatever language is current.
     */
    private Language(String label) {
      this.label = label;
    }

    /**
     * values() hands back a fresh array in declaration order each call, so position i holds the
     * language with ordinal i, and a caller may change that array without touching the enum.
     */
    public static Language[] all() {
      return values();
    }
  }

  /**
   * A text key holding the text of each language.
   */
  public static final class MessageKey {
    /**
     * One string per Language, at that language's ordinal; being private, it is read only by get
     * within Messages.
     */
    private final String[] texts;

    /**
     * The constructor is private, so keys exist only as the constants below, each with exactly two
     * texts in Japanese-then-English order, matching JA and EN. A null text would make get throw
     * NullPointerException whenever that language is selected.
     */
    private MessageKey(String ja, String en) {
      texts = new String[] { ja, en };
    }
  }

  /**
   * Read by get on each call and written only by setLanguage; it is not volatile, so a change made
   * on one thread is not guaranteed to be seen by get on another.
   */
  private Language language = Language.JA;

  /**
   * Affects only texts fetched afterwards; strings that callers already hold do not change. A null
   * language makes the next get throw NullPointerException at ordinal().
   */
  public void setLanguage(Language language) {
    this.language = language;
  }

  /**
   * Returns the text of the key in the current language.
   * Placeholders {0}, {1} are filled with the arguments by {@link MessageFormat}; a text looked up
   * without arguments is returned as written, minus its placeholders (UNSUPPORTED_FILE is looked
   * up both with and without the file name).
   */
  public String get(MessageKey key, Object... args) {
    // Indexing by ordinal ties the enum order to the constructor's argument order; for example, EN
    // (ordinal 1) on ADD picks "Add".
    String text = key.texts[language.ordinal()];
    // Without arguments the regex removes each {n} together with one space in front of it, and
    // MessageFormat is not run, so apostrophes elsewhere stay literal. Example: WRITE_ERROR's
    // English "Cannot write the file: {0}" loses " {0}" and gives "Cannot write the file:"; the
    // colon stays because only the placeholder and the space before it are removed.
    if (args.length == 0) return text.replaceAll(" ?\\{\\d+\\}", "");
    // With any argument MessageFormat runs on the whole text: a single apostrophe starts quoted
    // text and must be written as two, numbers are formatted in the default locale (1200 becomes
    // "1,200" under an English locale), a placeholder with no matching argument stays as {n}, and
    // extra arguments are ignored.
    return MessageFormat.format(text, args);
  }

  // -----------------------------------------------------------------------------
  // Keys: new MessageKey(Japanese, English)

  public static final MessageKey ADD = new MessageKey("追加", "Add");
  /**
   * The constants run in ASCII order of their names, with '_' sorting after letters (CUTTING comes
   * before CUT_NAME, FUNCTION_COLUMN before FUNC_NEXT_SUB), which tells where a new key belongs.
   */
  public static final MessageKey BASE_FILE_NAME = new MessageKey("基本ファイル名", "Base file name");
  public static final MessageKey BROWSER = new MessageKey("ブラウザ", "Browser");
  public static final MessageKey BROWSER_NOT_AVAILABLE = new MessageKey("選択されたブラウザを使用できません。", "The selected browser cannot be used.");
  public static final MessageKey CANCELLING = new MessageKey("キャンセル中...", "Cancelling...");
  public static final MessageKey CANNOT_DELETE_FIRST = new MessageKey("最初のカットポイントは削除できません。", "The first cut point cannot be deleted.");
  public static final MessageKey CHANGE = new MessageKey("変更...", "Change...");
  public static final MessageKey CHARS_PER_SECOND = new MessageKey("1秒あたりの文字数", "Characters per second");
  public static final MessageKey CHOOSE_DIR_BUTTON = new MessageKey("選択...", "Choose...");
  public static final MessageKey CHOOSE_DIR_TITLE = new MessageKey("出力フォルダの選択", "Choose output folder");
  public static final MessageKey CHOOSE_FOLDER = new MessageKey("フォルダ選択...", "Choose folder...");
  public static final MessageKey CLEAR = new MessageKey("クリア", "Clear");
  /**
   * Its texts read リセット and Reset, unlike CLEAR above; only the strings given here are shown,
   * whatever the key is called.
   */
  public static final MessageKey CLEAR_BUTTON = new MessageKey("リセット", "Reset");
  public static final MessageKey CLEAR_CONFIRM = new MessageKey("リストの字幕ファイルをすべてクリアしますか？", "Remove all subtitle files from the list?");
  /**
   * {0} sits mid-sentence in Japanese and at the end in English; MessageFormat places it by index,
   * so each language keeps its own word order. get(CODE_CONFIRM_PROMPT, "ABC") gives "確認のため ABC
   * と入力してください" or "To confirm, type ABC".
   */
  public static final MessageKey CODE_CONFIRM_PROMPT = new MessageKey("確認のため {0} と入力してください", "To confirm, type {0}");
  public static final MessageKey CODE_CONFIRM_TITLE = new MessageKey("確認", "Confirmation");
  public static final MessageKey COLUMN_FILE_NAME = new MessageKey("ファイル名", "File name");
  /**
   * Same Japanese as TIME_DISPLAY_COLUMN but a different English word (Duration against Length);
   * keys that share one language's text are kept apart so the other language can differ.
   */
  public static final MessageKey COLUMN_SIZE = new MessageKey("長さ", "Duration");
  public static final MessageKey CONCAT = new MessageKey("字幕結合", "Subtitle join");
  public static final MessageKey CONCAT_LIST_MODIFIED = new MessageKey("字幕リストが変更されています。", "The subtitle list has been changed.");
  /**
   * CONFIRM_CLEAR and CLEAR_CONFIRM, like CONFIRM_RESET and RESET_CONFIRM, are separate keys with
   * different questions, so picking the wrong one shows the wrong text.
   */
  public static final MessageKey CONFIRM_CLEAR = new MessageKey("すべてクリアしますか？", "Clear everything?");
  public static final MessageKey CONFIRM_DELETE = new MessageKey("選択したムービーをリストから削除しますか？", "Remove the selected movie from the list?");
  public static final MessageKey CONFIRM_DISCARD = new MessageKey("現在のカットポイントを破棄しますか？", "Discard the current cut points?");
  public static final MessageKey CONFIRM_DROP = new MessageKey("現在のカットポイントを破棄してドロップされたファイルを開きますか？", "Discard the current cut points and open the dropped file?");
  public static final MessageKey CONFIRM_OVERWRITE = new MessageKey("既存のファイルが上書きされます。続行しますか？", "Some output files already exist and will be overwritten. Continue?");
  public static final MessageKey CONFIRM_RECOVER = new MessageKey("前回の作業状態を復元しますか？", "Restore the previous work?");
  public static final MessageKey CONFIRM_RESET = new MessageKey("既定のフォルダに戻しますか？", "Reset to the default folder?");
  public static final MessageKey CONFIRM_RESTORE_MOVIE = new MessageKey("前回のムービーを開きますか？", "Reopen the movie from last time?");
  public static final MessageKey CUTTING = new MessageKey("分割中...", "Cutting...");
  /**
   * Reads Cut in English like ENABLED_COLUMN, but the Japanese differs (カット against 分割).
   */
  public static final MessageKey CUT_NAME = new MessageKey("カット", "Cut");
  public static final MessageKey CUT_OUTPUT_TITLE = new MessageKey("分割出力", "Cut output");
  public static final MessageKey CUT_POINTS = new MessageKey("カットポイント", "Cut points");
  public static final MessageKey CUT_TASK = new MessageKey("分割処理中です。", "Cutting is in progress.");
  public static final MessageKey CUT_TIMELINE_TITLE = new MessageKey("タイムライン", "Timeline");
  public static final MessageKey DELETE = new MessageKey("削除", "Delete");
  public static final MessageKey DISCARD_CHANGES = new MessageKey("保存されていない変更があります。破棄しますか？", "There are unsaved changes. Discard them?");
  public static final MessageKey DISCARD_CHANGES_CONFIRM = new MessageKey("変更を破棄しますか？", "Discard the changes?");
  public static final MessageKey DISPLAY_MARGIN = new MessageKey("表示マージン（前／後の秒数）", "Display margin (seconds before / after)");
  public static final MessageKey DURATION_DIALOG_PROMPT = new MessageKey("時間（30s、1mの形）をカンマ区切りで入力してください", "Durations such as 30s or 1m, separated by commas");
  public static final MessageKey DURATION_DIALOG_TITLE = new MessageKey("時間ボタンの設定", "Duration buttons");
  public static final MessageKey EDIT = new MessageKey("編集", "Edit");
  /**
   * Identical to EDIT in both languages; changing the texts of one leaves the other as it is.
   */
  public static final MessageKey EDIT_BUTTON = new MessageKey("編集", "Edit");
  public static final MessageKey EMPTY_LIST_PLACEHOLDER = new MessageKey("字幕がありません", "No subtitles");
  public static final MessageKey EMPTY_TABLE = new MessageKey("字幕ファイルをここにドロップしてください", "Drop a subtitle file here");
  public static final MessageKey ENABLED_COLUMN = new MessageKey("分割", "Cut");
  public static final MessageKey ENCODING = new MessageKey("エンコーディング", "Encoding");
  public static final MessageKey END_TIME = new MessageKey("終了", "End");
  public static final MessageKey ENGINE_LIST_HINT = new MessageKey("行をドラッグすると順序を変更できます。", "Drag rows to change the order.");
  public static final MessageKey ENGINE_NAME_COLUMN = new MessageKey("名前", "Name");
  public static final MessageKey ENGINE_NAME_LABEL = new MessageKey("名前", "Name");
  public static final MessageKey ENGINE_PANEL_TITLE = new MessageKey("Web検索", "Web search");
  public static final MessageKey ENGINE_SETTING_HINT = new MessageKey("検索語はURLの末尾に付加されます。", "The search word is appended to the end of the URL.");
  public static final MessageKey EXPORT = new MessageKey("出力", "Export");
  public static final MessageKey EXPORT_CSV_BUTTON = new MessageKey("CSV出力", "Export CSV");
  public static final MessageKey EXPORT_TITLE = new MessageKey("結合字幕の保存", "Save joined subtitles");
  public static final MessageKey EXTERNAL_BROWSER = new MessageKey("外部ブラウザ", "External browser");
  public static final MessageKey FILE = new MessageKey("ファイル", "File");
  public static final MessageKey FILE_NAME = new MessageKey("ファイル名", "File name");
  /**
   * The only key with two arguments: {0} comes before {1} in both languages, so callers pass them
   * in that order, e.g. ("a.srt", "denied") gives "Cannot open a.srt: denied". Without arguments
   * the English becomes "Cannot open:", both placeholders and their leading spaces removed.
   */
  public static final MessageKey FILE_OPEN_ERROR = new MessageKey("{0} を開けません: {1}", "Cannot open {0}: {1}");
  public static final MessageKey FONT_SIZE_GROUP = new MessageKey("エディタのフォントサイズ", "Editor font size");
  public static final MessageKey FORMAT_DIALOG_MESSAGE = new MessageKey("字幕の形式を選択してください。", "Choose the subtitle format.");
  public static final MessageKey FORMAT_DIALOG_TITLE = new MessageKey("字幕形式", "Subtitle format");
  public static final MessageKey FUNCTION_COLUMN = new MessageKey("機能", "Function");
  public static final MessageKey FUNC_NEXT_SUB = new MessageKey("次の字幕", "Next subtitle");
  public static final MessageKey FUNC_NONE = new MessageKey("（なし）", "(none)");
  public static final MessageKey FUNC_OPEN_REFERENCE = new MessageKey("映像ウィンドウの表示切替", "Show / hide video window");
  public static final MessageKey FUNC_PLAY_PAUSE = new MessageKey("再生／一時停止", "Play / Pause");
  public static final MessageKey FUNC_PREVIOUS_SUB = new MessageKey("前の字幕", "Previous subtitle");
  public static final MessageKey FUNC_SEEK_BACK_1S = new MessageKey("1秒戻る", "Back 1 second");
  public static final MessageKey FUNC_SEEK_BACK_5S = new MessageKey("5秒戻る", "Back 5 seconds");
  public static final MessageKey FUNC_SEEK_FORWARD_1S = new MessageKey("1秒進む", "Forward 1 second");
  public static final MessageKey FUNC_SEEK_FORWARD_5S = new MessageKey("5秒進む", "Forward 5 seconds");
  public static final MessageKey FUNC_SUB_END_EARLIER = new MessageKey("字幕終了を早く", "Subtitle end earlier");
  public static final MessageKey FUNC_SUB_END_LATER = new MessageKey("字幕終了を遅く", "Subtitle end later");
  public static final MessageKey FUNC_SUB_START_EARLIER = new MessageKey("字幕開始を早く", "Subtitle start earlier");
  public static final MessageKey FUNC_SUB_START_LATER = new MessageKey("字幕開始を遅く", "Subtitle start later");
  public static final MessageKey HELP = new MessageKey("ヘルプ", "Help");
  public static final MessageKey HIDE = new MessageKey("非表示", "Hide");
  /**
   * Its texts are the same as START_COLUMN and START_TIME: 開始 and Start.
   */
  public static final MessageKey INDEX_COLUMN = new MessageKey("開始", "Start");
  public static final MessageKey INITIAL_SLOT_DURATION = new MessageKey("字幕の初期表示時間（秒）", "Initial subtitle duration (s)");
  public static final MessageKey INTERNAL_BROWSER = new MessageKey("内部ブラウザ", "Internal browser");
  public static final MessageKey INVALID_INPUT = new MessageKey("入力が正しくありません。", "Invalid input.");
  public static final MessageKey INVALID_LICENSE = new MessageKey("ライセンスコードが正しくありません。", "The license code is not valid.");
  public static final MessageKey JOINING_MOVIES = new MessageKey("ムービーを結合中...", "Joining movies...");
  public static final MessageKey JOIN_FAILED = new MessageKey("ムービーの結合に失敗しました。", "Joining the movies failed.");
  public static final MessageKey KEEP_ALIVE_OFF = new MessageKey("しない", "Off");
  public static final MessageKey KEEP_ALIVE_ON = new MessageKey("する", "On");
  public static final MessageKey KEY_BINDINGS_TAB = new MessageKey("キー割り当て", "Key bindings");
  public static final MessageKey KEY_COLUMN = new MessageKey("キー", "Key");
  public static final MessageKey LABEL_COLUMN = new MessageKey("ラベル", "Label");
  public static final MessageKey LANGUAGE_GROUP = new MessageKey("言語", "Language");
  /**
   * This fits how get works: get returns the text of the moment, so setLanguage does not alter
   * strings that callers already hold.
   */
  public static final MessageKey LANGUAGE_NOTE = new MessageKey("再起動後に有効になります", "Takes effect after restart");
  public static final MessageKey LICENSE = new MessageKey("ライセンス登録", "License registration");
  public static final MessageKey LINE_SEPARATOR_GROUP = new MessageKey("保存時の改行コード", "Line separator for saved files");
  public static final MessageKey LOADING_FILE = new MessageKey("{0} を読み込み中...", "Loading {0}...");
  public static final MessageKey MAIN_TITLE = new MessageKey("メインメニュー", "Main menu");
  public static final MessageKey MAX_SIZE_LABEL = new MessageKey("波形ファイルの最大容量(MB)", "Maximum size of waveform files (MB)");
  /**
   * {0} is a count; passed as a number it goes through the locale's number format, so 1200 shows
   * as "1,200" under an English locale, while a String argument is inserted as it is.
   */
  public static final MessageKey MODIFIED_SUB_FILES = new MessageKey("{0} 個の字幕ファイルが変更されています。", "{0} subtitle file(s) have been changed.");
  public static final MessageKey MOUSE_KEEP_ALIVE_GROUP = new MessageKey("再生中のスリープ防止", "Prevent sleep during playback");
  public static final MessageKey MOVIE_LIST = new MessageKey("ムービーリスト", "Movie list");
  public static final MessageKey MP4_CUT = new MessageKey("MP4分割", "MP4 cut");
  /** Menu button of the MP4 join window. */
  public static final MessageKey MP4_JOIN = new MessageKey("MP4結合", "MP4 join");
  public static final MessageKey MSG_BUSY = new MessageKey("波形を生成中です。", "The waveform is being generated.");
  public static final MessageKey MSG_CONVERT_FAILED = new MessageKey("音声の変換に失敗しました。", "Audio conversion failed.");
  public static final MessageKey MSG_GENERATE = new MessageKey("波形生成", "Generate waveform");
  public static final MessageKey MSG_NO_MEDIA = new MessageKey("メディアが読み込まれていません。", "No media is loaded.");
  public static final MessageKey MSG_TITLE = new MessageKey("波形", "Waveform");
  public static final MessageKey NEW = new MessageKey("新規", "New");
  public static final MessageKey NO_ENGINES = new MessageKey("検索エンジンを1つ以上登録してください。", "Register at least one search engine.");
  /**
   * Same Japanese as EMPTY_TABLE, but the English speaks of files in the plural.
   */
  public static final MessageKey NO_FILES = new MessageKey("字幕ファイルをここにドロップしてください", "Drop subtitle files here");
  public static final MessageKey NO_MEDIA_LOADED = new MessageKey("先にムービーを開いてください。", "Open a movie first.");
  public static final MessageKey NO_OUTPUT_DIR = new MessageKey("出力フォルダを指定してください。", "Choose an output folder.");
  public static final MessageKey NO_SEARCH_RESULT = new MessageKey("見つかりません", "No results");
  public static final MessageKey NO_VIDEO_TRACK = new MessageKey("ビデオトラックがありません。", "This file has no video track.");
  public static final MessageKey NUMBER_COLUMN = new MessageKey("番号", "No.");
  public static final MessageKey NUM_DIGITS = new MessageKey("連番の桁数", "Digits of the number");
  public static final MessageKey NUM_OFFSET = new MessageKey("連番の開始番号", "First number");
  public static final MessageKey OPEN_FOLDER = new MessageKey("フォルダを開く", "Open folder");
  public static final MessageKey OUTPUT_DIR = new MessageKey("出力フォルダ", "Output folder");
  public static final MessageKey OUTPUT_FILES = new MessageKey("出力ファイル", "Output files");
  public static final MessageKey OVERWRITE = new MessageKey("上書き", "Overwrite");
  public static final MessageKey PLAY = new MessageKey("結合...", "Join...");
  public static final MessageKey PLAYBACK_POSITION = new MessageKey("再生位置", "Playback position");
  public static final MessageKey PLAYER = new MessageKey("プレーヤー", "Player");
  public static final MessageKey PLAYER_TITLE = new MessageKey("プレーヤー", "Player");
  public static final MessageKey PLAY_PAUSE = new MessageKey("再生／一時停止", "Play / Pause");
  public static final MessageKey PLEASE_WAIT = new MessageKey("お待ちください", "Please wait");
  public static final MessageKey PREVIEW = new MessageKey("プレビュー", "Preview");
  public static final MessageKey REF_LIST_TITLE = new MessageKey("参照", "Reference");
  public static final MessageKey REMOVE = new MessageKey("削除", "Remove");
  public static final MessageKey REMOVE_CONFIRM = new MessageKey("選択した字幕ファイルをリストから削除しますか？", "Remove the selected subtitle file from the list?");
  public static final MessageKey RESET = new MessageKey("リセット", "Reset");
  public static final MessageKey RESET_CONFIRM = new MessageKey("初期設定に戻しますか？", "Reset to the defaults?");
  public static final MessageKey RESET_DEFAULT = new MessageKey("既定のフォルダ", "Default folder");
  public static final MessageKey RESET_DEFAULTS = new MessageKey("初期設定", "Defaults");
  public static final MessageKey RESTORE_CONFIRM = new MessageKey("前回の編集状態を復元しますか？", "Restore the previous editing state?");
  public static final MessageKey RESTORE_FILES = new MessageKey("前回のファイルを開きますか？", "Open the files from last time?");
  public static final MessageKey SAVE = new MessageKey("保存", "Save");
  public static final MessageKey SAVE_CSV_TITLE = new MessageKey("CSVファイルの保存", "Save CSV file");
  /**
   * The Japanese joins {0} to ファイル without a space, and the English puts spaces round it; with
   * "SRT" they give "SRTファイルの保存" and "Save SRT file", and without an argument "ファイルの保存" and "Save
   * file".
   */
  public static final MessageKey SAVE_FILE_TITLE = new MessageKey("{0}ファイルの保存", "Save {0} file");
  public static final MessageKey SAVE_MOVIE_TITLE = new MessageKey("結合したムービーの保存", "Save joined movie");
  public static final MessageKey SAVE_NEW_TITLE = new MessageKey("名前を付けて保存", "Save as");
  public static final MessageKey SEARCH = new MessageKey("検索", "Search");
  public static final MessageKey SEARCH_DIALOG_TITLE = new MessageKey("字幕検索", "Search subtitles");
  public static final MessageKey SEARCH_ENGINES = new MessageKey("検索エンジン", "Search engines");
  public static final MessageKey SEARCH_PLACEHOLDER = new MessageKey("該当なし", "No matches");
  public static final MessageKey SEARCH_TEXT_COLUMN = new MessageKey("テキスト", "Text");
  public static final MessageKey SEARCH_TIME_COLUMN = new MessageKey("時刻", "Time");
  public static final MessageKey SELECT_FILE = new MessageKey("ファイル選択", "Select file");
  public static final MessageKey SETTINGS = new MessageKey("設定", "Settings");
  public static final MessageKey SETTINGS_BUTTON = new MessageKey("設定", "Settings");
  public static final MessageKey SETTINGS_FOLDER_ERROR = new MessageKey("設定フォルダを作成できません。", "Cannot create the settings folder.");
  public static final MessageKey SETTINGS_TITLE = new MessageKey("設定", "Settings");
  /**
   * Shares 設定 with SETTINGS, SETTINGS_BUTTON and SETTINGS_TITLE, but reads Set in English, so it
   * must stay a separate key.
   */
  public static final MessageKey SET_BUTTON = new MessageKey("設定", "Set");
  public static final MessageKey SHOWN = new MessageKey("表示", "Show");
  public static final MessageKey SLOT_LIST_TITLE = new MessageKey("参照字幕", "Reference subtitles");
  public static final MessageKey SLOT_SETTINGS_TAB = new MessageKey("字幕", "Subtitles");
  public static final MessageKey SPEED_DIALOG_PROMPT = new MessageKey("速度をカンマ区切りで入力してください", "Speeds, separated by commas");
  public static final MessageKey SPEED_DIALOG_TITLE = new MessageKey("速度ボタンの設定", "Speed buttons");
  public static final MessageKey SPEED_TITLE = new MessageKey("速度", "Speed");
  /**
   * Without an argument the English becomes "Starting...", the regex removing " {0}" but keeping
   * the dots after it.
   */
  public static final MessageKey STARTING_DRIVER = new MessageKey("{0} を起動中...", "Starting {0}...");
  public static final MessageKey START_COLUMN = new MessageKey("開始", "Start");
  public static final MessageKey START_TIME = new MessageKey("開始", "Start");
  public static final MessageKey SUBTITLE_LIST = new MessageKey("字幕ファイル", "Subtitle files");
  public static final MessageKey SUB_CONCAT_TITLE = new MessageKey("字幕結合", "Subtitle join");
  public static final MessageKey SUB_EDIT = new MessageKey("字幕編集", "Subtitle editing");
  public static final MessageKey SUB_EDIT_LIST_TITLE = new MessageKey("字幕", "Subtitles");
  public static final MessageKey SUB_EDIT_TITLE = new MessageKey("字幕編集", "Subtitle editing");
  public static final MessageKey SUB_FILE = new MessageKey("字幕ファイル", "Subtitle file");
  public static final MessageKey SYSTEM_INFO_GROUP = new MessageKey("システム情報", "System information");
  public static final MessageKey TABLE_PLACEHOLDER = new MessageKey("MP4ファイルをここにドロップしてください", "Drop MP4 files here");
  public static final MessageKey TEMP_DIR_GROUP = new MessageKey("データフォルダ", "Data folder");
  public static final MessageKey TEMP_FILES_GROUP = new MessageKey("一時ファイル", "Temporary files");
  public static final MessageKey TEXT_COLUMN = new MessageKey("テキスト", "Text");
  public static final MessageKey TIMELINE = new MessageKey("タイムライン", "Timeline");
  public static final MessageKey TIME_COLUMN = new MessageKey("時刻", "Time");
  public static final MessageKey TIME_DISPLAY_COLUMN = new MessageKey("長さ", "Length");
  public static final MessageKey TITLE = new MessageKey("全般設定", "General settings");
  public static final MessageKey TOTAL_SIZE = new MessageKey("合計時間", "Total duration");
  public static final MessageKey TRANSLATOR = new MessageKey("翻訳", "Translation");
  /**
   * {0} is the number of minutes left; the Japanese has spaces on both sides of it, and the
   * English "minute(s)" stands for any count, since this text uses no choice format.
   */
  public static final MessageKey TRIAL_WAIT = new MessageKey("未登録版では保存は1時間に1回です。あと {0} 分お待ちください。", "Unregistered version: you can save once per hour. Please wait {0} more minute(s).");
  /**
   * The text ends with {0}, so the argument follows the sentence: get(UNSUPPORTED_FILE, "x.avi")
   * gives "Unsupported file type. x.avi".
   */
  public static final MessageKey UNSUPPORTED_FILE = new MessageKey("対応していないファイル形式です。{0}", "Unsupported file type. {0}");
  public static final MessageKey VOLUME_TITLE = new MessageKey("音量", "Volume");
  public static final MessageKey WAIT_HEADER = new MessageKey("お待ちください", "Please wait");
  public static final MessageKey WINDOW_TITLE = new MessageKey("MP4編集", "MP4 editing");
  /**
   * With an argument it gives, for example, "Cannot write the file: out.srt"; without one the
   * regex leaves "Cannot write the file:".
   */
  public static final MessageKey WRITE_ERROR = new MessageKey("ファイルを書き込めません: {0}", "Cannot write the file: {0}");
}
