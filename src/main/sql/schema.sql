-- Schema of the conference databases schedule1_ja.sqlite and schedule1_en.sqlite.
-- build-resources.sh pipes this file plus data_<lang>.sql into sqlite3 and ships the result
-- as the asset parts schedule1_<lang>.sqlite.0 and .1, which MyResources joins at first start.
-- MySQLiteOpenHelper has version 1 and creates no tables, so the file holds every table and
-- the view, and user_version is already 1.
--
-- Column types follow what the code reads. Numbers are INTEGER/REAL so that the quoted text
-- values of update.zip (MyResources.updateDatabase) turn back into numbers.
-- Tables marked "ORDER FIXED" are written by INSERT ... values(?,...) without a column list.

PRAGMA user_version = 1;

-- ============ CONFERENCE DATA (replaced only by update.zip) ============

-- days: 1..N without gaps, 99 = e-poster / e-video pseudo-day
CREATE TABLE mst_nittei (
  pk_mst_nittei  INTEGER PRIMARY KEY,
  kaisaibi       TEXT DEFAULT '',   -- display label
  kaisaibi_naibu TEXT DEFAULT '',   -- yyyy/M/d
  kaisaibi_sort  TEXT DEFAULT ''    -- yyyyMMdd
);

-- rooms
CREATE TABLE mst_kaijo (
  pk_mst_kaijo   INTEGER PRIMARY KEY,
  kaijo_name     TEXT DEFAULT '',
  kaijo_ryakumei TEXT DEFAULT '',   -- timetable row label
  map_file       TEXT DEFAULT ''    -- image in res/img, '' = no map
);

-- session types: 9 = poster
CREATE TABLE mst_keisiki (
  pk_mst_keisiki INTEGER PRIMARY KEY,
  keisiki_name   TEXT DEFAULT '',
  keisiki_color  TEXT DEFAULT ''    -- RRGGBB without '#'
);

-- fields ('-' = none)
CREATE TABLE mst_bunya (
  pk_mst_bunya INTEGER PRIMARY KEY,
  bunya_name   TEXT DEFAULT ''
);

-- societies: row 1 required
CREATE TABLE mst_gakkai (
  pk_mst_gakkai    INTEGER PRIMARY KEY,
  gakkai_name      TEXT DEFAULT '',
  password         TEXT DEFAULT '',
  shozoku_gakkai   TEXT DEFAULT '',  -- CSV of member society ids
  password_entered INTEGER DEFAULT 0 -- written by the app
);

-- sessions (no fk_mst_bunya, no fk_trn_session: unqualified joins)
CREATE TABLE trn_session (
  pk_trn_session INTEGER PRIMARY KEY,
  session_no     TEXT DEFAULT '',
  session_name   TEXT DEFAULT '',
  fk_mst_keisiki INTEGER,
  fk_mst_nittei  INTEGER,
  fk_mst_kaijo   INTEGER,
  fk_mst_gakkai  INTEGER,
  start_time     TEXT DEFAULT '',   -- HH:mm zero padded
  end_time       TEXT DEFAULT '',   -- HH:mm zero padded
  kyosaisha_name TEXT DEFAULT '',
  description    TEXT DEFAULT '',
  imgfile_name   TEXT DEFAULT '',
  japanese       INTEGER DEFAULT 0,
  english        INTEGER DEFAULT 0,
  doji_tuyaku    INTEGER DEFAULT 0,
  icon4          INTEGER DEFAULT 0,
  icon5          INTEGER DEFAULT 0,
  question       INTEGER,           -- NULL/'' = none, 1 = Q&A, 2 = tweet
  tweet_url      TEXT DEFAULT '',
  pdffile_name   TEXT DEFAULT ''
);

-- the view the lists read; it must not expose fk_trn_session, fk_mst_bunya or any column of
-- trn_endai, mst_nittei or mst_kaijo
CREATE VIEW vw_session AS
  SELECT pk_trn_session, session_name, start_time, end_time, kyosaisha_name, question,
         fk_mst_nittei, fk_mst_kaijo, fk_mst_keisiki, fk_mst_gakkai
  FROM trn_session;

-- label of a shared time slot, keyed by the lowest session id of the slot
CREATE TABLE trn_nitteihyo_session_name (
  fk_trn_session         INTEGER PRIMARY KEY,
  nitteihyo_session_name TEXT DEFAULT ''
);

-- session attributes ("others" filter)
CREATE TABLE mst_session_attribute_name (
  pk_mst_session_attribute_name INTEGER PRIMARY KEY,
  attribute_name                TEXT DEFAULT '',
  display_order                 INTEGER DEFAULT 0
);
CREATE TABLE trn_session_attribute (
  fk_trn_session                INTEGER,
  fk_mst_session_attribute_name INTEGER,
  PRIMARY KEY (fk_trn_session, fk_mst_session_attribute_name)
);

-- chairs and their affiliations
CREATE TABLE trn_sikai (
  fk_trn_session INTEGER,
  display_order  INTEGER,
  sikai_name     TEXT DEFAULT '',
  furigana       TEXT DEFAULT '',
  name_index     TEXT DEFAULT '',
  post           TEXT DEFAULT '',
  shozoku_list   TEXT DEFAULT '',   -- CSV of trn_sikai_shozoku.display_order
  PRIMARY KEY (fk_trn_session, display_order)
);
CREATE TABLE trn_sikai_shozoku (
  fk_trn_session INTEGER,
  display_order  INTEGER,
  shozoku_name   TEXT DEFAULT '',
  PRIMARY KEY (fk_trn_session, display_order)
);

-- presentations (no start_time, end_time, fk_mst_kaijo, fk_mst_nittei, display_order, deleted,
-- session_name or question: unqualified joins)
CREATE TABLE trn_endai (
  pk_trn_endai   INTEGER PRIMARY KEY,
  fk_trn_session INTEGER,
  fk_mst_bunya   INTEGER,
  endai_number   TEXT DEFAULT '',
  endai_name     TEXT DEFAULT '',
  shoroku        TEXT DEFAULT '',   -- abstract HTML
  kyodo_clear    INTEGER DEFAULT 0, -- 1 = show all co-authors
  imgfile_name1  TEXT DEFAULT '',
  imgfile_name2  TEXT DEFAULT '',
  e_poster       INTEGER DEFAULT 0,
  e_poster_url   TEXT DEFAULT '',
  e_poster_thumb TEXT DEFAULT '',
  pdffile_name   TEXT DEFAULT ''
);

-- authors and their affiliations
CREATE TABLE trn_chosha (
  fk_trn_endai  INTEGER,
  display_order INTEGER,            -- 1 = first author
  chosha_name   TEXT DEFAULT '',
  furigana      TEXT DEFAULT '',
  name_index    TEXT DEFAULT '',
  post          TEXT DEFAULT '',
  shozoku_list  TEXT DEFAULT '',    -- CSV of trn_chosha_shozoku.display_order
  PRIMARY KEY (fk_trn_endai, display_order)
);
CREATE TABLE trn_chosha_shozoku (
  fk_trn_endai  INTEGER,
  display_order INTEGER,
  shozoku_name  TEXT DEFAULT '',
  PRIMARY KEY (fk_trn_endai, display_order)
);

-- area guide: category_l 0 = venue, 3 = restaurant
CREATE TABLE trn_sisetu (
  pk_trn_sisetu INTEGER PRIMARY KEY,
  sisetu_name   TEXT DEFAULT '',
  category_l    INTEGER,
  latitude      REAL,
  longitude     REAL,
  geodetic      INTEGER DEFAULT 0,  -- 0 WGS84, 1 Tokyo datum
  address       TEXT DEFAULT '',
  tel           TEXT DEFAULT '',
  image_url     TEXT DEFAULT '',
  url           TEXT DEFAULT ''
);
CREATE TABLE mst_rest_category_name (
  pk_mst_rest_category_name INTEGER PRIMARY KEY,  -- 1..N without gaps
  category_name             TEXT DEFAULT ''
);
-- display_order only here (an unqualified ORDER BY joins it with mst_rest_category_name)
CREATE TABLE trn_rest_category (
  fk_trn_sisetu             INTEGER,
  fk_mst_rest_category_name INTEGER,
  display_order             INTEGER,
  PRIMARY KEY (fk_trn_sisetu, fk_mst_rest_category_name)
);

-- home: banners and pop-up ads
CREATE TABLE trn_banner (
  pk_trn_banner INTEGER PRIMARY KEY,
  image_file    TEXT DEFAULT '',
  url           TEXT DEFAULT '',
  duration      INTEGER
);
CREATE TABLE trn_koukoku (
  pk_trn_koukoku INTEGER PRIMARY KEY,
  image_file     TEXT DEFAULT '',
  url            TEXT DEFAULT '',
  display_order  INTEGER
);

-- beacons: major 1 = room, 2 = exhibitor
CREATE TABLE mst_beacon (
  major              INTEGER,
  minor              INTEGER,
  fk_kaijo_exhibitor INTEGER,
  PRIMARY KEY (major, minor)
);

-- ===== EXHIBITOR DATA (shipped, then replaced by ExhibitorUpdater) =====
-- ORDER FIXED (TrnExhibitor.getColumnArray)
CREATE TABLE trn_exhibitor (
  pk_trn_exhibitor INTEGER PRIMARY KEY,
  company          TEXT DEFAULT '',
  furigana         TEXT DEFAULT '',
  logo_url         TEXT DEFAULT '',
  web_site         TEXT DEFAULT '',
  area             TEXT DEFAULT '',
  booth            TEXT DEFAULT '',
  contents         TEXT DEFAULT '',
  contact_address  TEXT DEFAULT '',
  contact_tel      TEXT DEFAULT '',
  contact_fax      TEXT DEFAULT '',
  contact_name     TEXT DEFAULT '',
  contact_email    TEXT DEFAULT '',
  session_no       TEXT DEFAULT ''
);
-- ORDER FIXED (MstExhibitorCategory.getColumnArray)
CREATE TABLE mst_exhibitor_category (
  pk_mst_exhibitor_category INTEGER PRIMARY KEY,
  category_name             TEXT DEFAULT '',
  display_order             INTEGER
);
-- ORDER FIXED (TrnExhibitorCategory.getColumnArray)
CREATE TABLE trn_exhibitor_category (
  fk_trn_exhibitor          INTEGER,
  display_order             INTEGER,
  fk_mst_exhibitor_category INTEGER
);
-- ORDER FIXED (MstKaijoZahyo.getColumnArray). zumen_no 1..99 = venue drawings
-- (fk = room, or drawing 91..99), 100 = exhibition hall (fk = exhibitor)
CREATE TABLE mst_kaijo_zahyo (
  pk_mst_kaijo_zahyo INTEGER PRIMARY KEY,
  fk_mst_kaijo       INTEGER,
  zumen_no           INTEGER,
  x1                 INTEGER,
  y1                 INTEGER,
  x2                 INTEGER,
  y2                 INTEGER
);
-- ORDER FIXED (MstPinZahyo.getColumnArray). type 2 = exhibitor pin (fk = exhibitor)
CREATE TABLE mst_pin_zahyo (
  pk_mst_pin_zahyo INTEGER PRIMARY KEY,
  type             INTEGER,
  fk_mst_kaijo     INTEGER,
  x                INTEGER,
  y                INTEGER
);

-- ====================== USER DATA (written by the app, empty when shipped) ======================
-- ORDER FIXED (Bookmark.java)
CREATE TABLE trn_bookmark (
  fk_trn_endai  INTEGER PRIMARY KEY,
  last_modified TEXT,
  deleted       INTEGER
);
-- ORDER FIXED (BookmarkOther.java). type 1 exhibitor, 2 facility, 3 field
CREATE TABLE trn_bookmark_other (
  type          INTEGER,
  id            INTEGER,
  last_modified TEXT,
  deleted       INTEGER,
  PRIMARY KEY (type, id)
);
CREATE TABLE trn_bookmark_sikai_chosha (
  name          TEXT PRIMARY KEY,
  name2         TEXT,
  last_modified TEXT,
  deleted       INTEGER
);
CREATE TABLE trn_bookmark_shozoku (
  shozoku_name  TEXT PRIMARY KEY,
  shozoku_name2 TEXT,
  last_modified TEXT,
  deleted       INTEGER
);
-- ORDER FIXED (Alert.java). session alarms
CREATE TABLE trn_alerm (
  fk_trn_session INTEGER PRIMARY KEY,
  last_modified  TEXT,
  deleted        INTEGER
);
-- ORDER FIXED (ReadStatus.java). 0 unread, 1 read, 2 read later, 3 don't read
CREATE TABLE trn_endai_read (
  fk_trn_endai  INTEGER PRIMARY KEY,
  status        INTEGER,
  last_modified TEXT
);
-- ORDER FIXED (Memo.java). type 1 session, 2 endai, 3 free note, 4 exhibitor, 5 person
CREATE TABLE trn_memo (
  pk_trn_memo   INTEGER,
  type          INTEGER,
  last_modified TEXT,
  memo          TEXT,
  name          TEXT,
  name2         TEXT,
  deleted       INTEGER,
  PRIMARY KEY (pk_trn_memo, type)
);
-- ORDER FIXED (TagName.java)
CREATE TABLE trn_tag_name (
  pk_trn_tag_name INTEGER PRIMARY KEY,
  tag_name        TEXT,
  last_modified   TEXT,
  deleted         INTEGER
);
-- ORDER FIXED (Tag.java). type 1 session, 2 endai, 3 person, 4 exhibitor; no key
CREATE TABLE trn_tag (
  type            INTEGER,
  id              INTEGER,
  name            TEXT,
  fk_trn_tag_name INTEGER,
  last_modified   TEXT,
  deleted         INTEGER
);
-- type 1 session, 2 endai; status 1 = sent
CREATE TABLE trn_evaluation (
  pk_trn_evaluation INTEGER,
  type              INTEGER,
  evaluation        INTEGER,
  comment           TEXT,
  status            INTEGER,
  PRIMARY KEY (pk_trn_evaluation, type)
);
-- calendar event per session
CREATE TABLE trn_session_event (
  fk_trn_session INTEGER PRIMARY KEY,
  eventid        TEXT
);
CREATE TABLE trn_personal_schedule (
  pk_trn_personal_schedule INTEGER PRIMARY KEY,
  fk_trn_exhibitor         INTEGER,
  eventid                  INTEGER
);
CREATE TABLE trn_news_read (
  pk_trn_news_read INTEGER PRIMARY KEY,
  last_modified    TEXT
);
CREATE TABLE trn_search_history (
  keyword       TEXT PRIMARY KEY,
  last_modified TEXT
);

-- ====================== SETTINGS ======================
-- only the row pk_sys_settei = 3 (Android) is read and written. TEXT columns hold '', never NULL.
CREATE TABLE sys_settei (
  pk_sys_settei             INTEGER PRIMARY KEY,
  font_size                 INTEGER DEFAULT 14,
  app_lock                  INTEGER DEFAULT 0,   -- 1 = society passwords required
  password_message          TEXT NOT NULL DEFAULT '',
  password_entered          INTEGER DEFAULT 0,
  leaflet_url               TEXT NOT NULL DEFAULT '',
  cal_renkei                INTEGER DEFAULT 0,
  cal_name                  TEXT NOT NULL DEFAULT '',
  whatsnew_file_url         TEXT NOT NULL DEFAULT '',
  web_userid                TEXT NOT NULL DEFAULT '',
  post_url                  TEXT NOT NULL DEFAULT '',  -- ends in '/'
  autosync                  INTEGER DEFAULT 0,
  data_version              INTEGER DEFAULT 0,
  luncheon_url              TEXT NOT NULL DEFAULT '',
  luncheon_loginid          TEXT NOT NULL DEFAULT '',
  instruction_url           TEXT NOT NULL DEFAULT '',
  data_url                  TEXT NOT NULL DEFAULT '',  -- ends in '/', has an iphone_update segment
  chart_url                 TEXT NOT NULL DEFAULT '',
  max_bookmark              INTEGER DEFAULT 0,
  e_poster_password         TEXT NOT NULL DEFAULT '',
  e_poster_password_entered INTEGER DEFAULT 0,
  e_poster_loginid          TEXT NOT NULL DEFAULT '',
  koukoku_display_date      TEXT NOT NULL DEFAULT '',
  download_password         TEXT NOT NULL DEFAULT '',
  download_password_entered INTEGER DEFAULT 0,
  download_loginid          TEXT NOT NULL DEFAULT '',
  exhibitor_cms_update      TEXT NOT NULL DEFAULT '',
  exhibitor_map_update      TEXT NOT NULL DEFAULT '',
  koukoku_interval          INTEGER DEFAULT 0,
  koukoku_display_order     INTEGER DEFAULT 0,
  luncheon_agree            INTEGER DEFAULT 0,
  e_poster_agree            INTEGER DEFAULT 0,
  download_agree            INTEGER DEFAULT 0,
  device_id                 TEXT NOT NULL DEFAULT '',
  evaluation_send_url       TEXT NOT NULL DEFAULT '',
  device_registration_url   TEXT NOT NULL DEFAULT '',
  weather_url               TEXT NOT NULL DEFAULT '',
  beacon_uuid               TEXT NOT NULL DEFAULT '',
  beacon_update_interval    REAL DEFAULT 0
);
