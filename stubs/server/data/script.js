// Stand-in for the app's script (the "prelude" that app.api.request.ScriptFetcher fetches), served by
// the replacement server in stubs/server. The app runs
//   prelude + "\nCOMMON_API({content: {...params, method}}, FINEDS_<n>);"
// and COMMON_API answers through that callback with a JSON text {"content": {"code": 0, ...}}:
// a screen's Tangram cards (data), its VirtualView templates (templates, base64) and its event
// actions (screenObject); an action id runs the module calls it stands for; PLAYER_API gives a
// track's stream URL. The server replaces the two markers below when it serves this file.
// Rhino runs it (ES6 mode): plain var/function declarations, so evaluating it again is harmless.

var SERVER = "__SERVER__";              // the server's base URL
var TEMPLATES = {/*__TEMPLATES__*/};    // name -> base64 template, built by server.VvTemplate

// ---- tracks: the JSON PLAYER.PLAY_TRACKS gets; PLAYER_API answers id -> url ----

var ART = SERVER + "/media/artwork.png";   // album art (a plain placeholder image)

var TRACKS = {
    "tone-a": {id: "tone-a", title: "Tone A", artist: "Replacement server", album: "Demo", artwork: ART,
               isAudio: true, sourceType: "AUDIO", playerMoreQuery: "track_more"},
    "tone-b": {id: "tone-b", title: "Tone B", artist: "Replacement server", album: "Demo", artwork: ART,
               isAudio: true, sourceType: "AUDIO", playerMoreQuery: "track_more"},
    "hls-demo": {id: "hls-demo", title: "HLS demo", artist: "Replacement server", album: "Demo", artwork: ART,
                 isAudio: true, sourceType: "AUDIO", playerMoreQuery: "track_more"}
};
var TRACK_URLS = {
    "tone-a": "/media/tone-a.wav",
    "tone-b": "/media/tone-b.wav",
    "hls-demo": "/media/hls/demo.m3u8"
};

// ---- cards ----

function text(title, action) { return {type: "TextCell", title: title, action: action}; }
function header(title) { return {type: "HeaderCell", title: title}; }
function card(id, items) { return {type: "container-oneColumn", id: id, items: items}; }
function screen(cards, screenObject) {
    return {code: 0, data: cards, templates: TEMPLATES, screenObject: screenObject || {}};
}
// onResume/onPause/onBackPressed and the player events of a screen, each logged under its own name
function events(name) {
    return {onResume: "log:" + name + "_resume", onPause: "log:" + name + "_pause",
            onBackPressed: "log:" + name + "_back",
            PlayerStateChange: "log:" + name + "_PlayerStateChange",
            PlayerMetadataChange: "log:" + name + "_PlayerMetadataChange",
            DurationChange: "log:" + name + "_DurationChange",
            PlayerQueueChange: "log:" + name + "_PlayerQueueChange"};
}

// ---- screens: screen id -> answer ----

var SCREENS = {
    "DATABASE_MIGRATION": function () { migrateOldPlaylists(); return {code: 0}; },

    "APPLICATION": function () {
        return {code: 0, screenObject: {
            PlayerStateChange: "log:PlayerStateChange", PlayerMetadataChange: "log:PlayerMetadataChange",
            DurationChange: "log:DurationChange", PlayerQueueChange: "log:PlayerQueueChange",
            "android.intent.action.SCREEN_OFF": "log:ScreenOff"}};   // ScreenReceiver
    },

    "SCREEN.BROWSER.REQUEST": function () {
        return screen([
            card("browser_head", [header("Discover")]),
            card("browser_main", [
                text("Play the demo tones", "play_demo"),
                text("Open a new screen", "open_screen"),
                text("Pick a colour", "open_for_result"),
                text("More options", "open_sheet"),
                text("Show a message", "show_alert"),
                text("Share this app", "share_app"),
                text("Open the website", "open_url")]),
            {type: "container-oneColumn", id: "browser_more", load: "browser_page:1", loadType: 1,
             hasMore: true, items: []}
        ], events("browser"));
    },

    "SCREEN.PODCAST.REQUEST": function () {
        return screen([
            card("podcast_head", [header("Podcasts")]),
            {type: "container-oneColumn", id: "podcast_episodes", load: "podcast_episodes", items: []},
            card("podcast_main", [text("Open the player", "open_player")])
        ], events("podcast"));
    },

    "SCREEN.SEARCH.REQUEST": function () {
        return screen([
            card("search_head", [header("Search")]),
            card("search_box", [{type: "MEditView", bindId: "search_box", text: "", hint: "Search tracks",
                                 actionChanged: "search_changed", actionOnEnter: "search_submit"}]),
            card("search_results", [text("Type a title and press Enter", "")])
        ], events("search"));
    },

    "SCREEN.MYMUSIC.REQUEST": function () {
        return screen([
            card("mymusic_head", [header("My music")]),
            card("mymusic_main", [
                text("Sign in to Dropbox", "dropbox_login"),
                text("List my Dropbox", "dropbox_list"),
                text("Sign out of Dropbox", "dropbox_logout")]),
            dropboxCard([text("Dropbox not listed yet", "")]),
            card("mymusic_local", [text("Songs on this phone", "open_local")])
        ], events("mymusic"));
    },

    "SCREEN.SETTINGS.REQUEST": function () {
        return screen([
            card("settings_head", [header("Settings")]),
            card("settings_main", [
                text("Download the HLS demo", "gin_download"),
                text("List my downloads", "gin_list"),
                text("Play the HLS demo", "play:hls-demo"),
                text("Show an interstitial ad", "ad_show"),
                text("Reload the ad config", "ad_init"),
                text("Sleep timer", "sleep_timer"),
                text("Player ad: AdMob", "player_ad:ADMOB"),
                text("Player ad: FAN", "player_ad:FAN"),
                text("Player ad: none", "player_ad:NO"),
                text("Audio-only player on", "audio_only:1"),
                text("Audio-only player off", "audio_only:0"),
                text("Reload this screen", "settings_reload")]),
            card("settings_downloads", [text("Downloads not listed yet", "")]),
            card("settings_ads", [{type: "AdmobNativeCell", unitKey: "ca-app-pub-3940256099942544/2247696110",
                                   nativeType: "small"},
                                  {type: "FanNativeCell", unitKey: "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID"}])
        ], events("settings"));
    },

    "SCREEN.LOCAL.REQUEST": function () {
        return screen([
            card("local_head", [header("On this phone")]),
            card("local_main", [text("Allow local songs", "local_login"), text("List local songs", "local_list")]),
            localCard([text("Local songs not listed yet", "")])
        ], events("local"));
    },

    "SCREEN.MUSICPLAYER.REQUEST": function () { return screen([], events("player")); },
    "SCREEN.FULLMUSICPLAYER.REQUEST": function () { return screen([], events("fullplayer")); },

    // screens the actions open
    "SCREEN.DETAIL.REQUEST": function () {
        return screen([card("detail_head", [header("A new screen")]),
                       card("detail_main", [text("Play tone B", "play:tone-b"), text("Go back", "go_back")])],
                      events("detail"));
    },
    "SCREEN.PICK.REQUEST": function () {
        return screen([card("pick_head", [header("Pick a colour")]),
                       card("pick_main", [text("Red", "pick:red"), text("Blue", "pick:blue")])],
                      events("pick"));
    },
    "SCREEN.SHEET.REQUEST": function () {
        return screen([card("sheet_main", [text("Add tone B to up next", "upnext_demo"),
                                           text("Add tone A to the end", "later_demo"),
                                           text("Say hello", "toast:Hello")])]);
    },
    "SCREEN.TRACKMORE.REQUEST": function () {
        return screen([card("more_main", [text("Shuffle on", "shuffle:on"), text("Shuffle off", "shuffle:off"),
                                          text("Repeat all", "repeat:1"), text("Repeat one", "repeat:2"),
                                          text("Repeat off", "repeat:0"), text("Play next", "play_next")])]);
    },

    // async card (card.load) and paged card (hasNextPart/next) contents
    "podcast_episodes": function () {
        return {code: 0, templates: TEMPLATES,
                data: [text("Episode 1: Tone A", "play_episode:tone-a"), text("Episode 2: Tone B", "play_episode:tone-b")]};
    },
    "browser_page:1": function () {
        return {code: 0, templates: TEMPLATES, hasNextPart: true, next: "browser_page:2",
                data: [text("More: tone A", "play:tone-a")]};
    },
    "browser_page:2": function () {
        return {code: 0, templates: TEMPLATES, hasNextPart: false, data: [text("More: tone B", "play:tone-b")]};
    }
};

// ---- actions: action id -> module calls; "name:arg" passes arg ----

var ACTIONS = {
    "play_demo": function () { PLAYER.PLAY_TRACKS([TRACKS["tone-a"], TRACKS["tone-b"]], 0, false); },
    "play": function (id) { PLAYER.PLAY_TRACKS([TRACKS[id]], 0, false); },
    "play_episode": function (id) {
        PLAYER.PLAY_TRACKS_WITHOUT_PLAYER([TRACKS[id]], 0, false);
        NATIVE.SHOWTOAST("Playing " + TRACKS[id].title);
    },
    "open_player": function () { PLAYER.OPEN_PLAYER(); },
    "upnext_demo": function () { PLAYER.ADD_UPNEXT([{source: TRACKS["tone-b"]}]); },
    "later_demo": function () { PLAYER.ADD_LATER([{source: TRACKS["tone-a"]}]); },
    "shuffle": function (onOff) { PLAYER.SET_SHUFFLE(onOff === "on"); },
    "repeat": function (mode) { PLAYER.SET_REPEAT(parseInt(mode, 10)); },
    "play_next": function () { PLAYER.PLAY_NEXT(1); },
    "sleep_timer": function () { PLAYER.SHOW_SLEEPTIMER(); },
    "track_more": function () { NATIVE.OPEN_BOTTOM_SHEET("SCREEN.TRACKMORE.REQUEST", true); },

    "open_screen": function () { NATIVE.OPEN_NEW_SCREEN("SCREEN.DETAIL.REQUEST", true); },
    "open_for_result": function () { NATIVE.OPEN_SCREEN_FOR_RESULT("SCREEN.PICK.REQUEST", true); },
    "pick": function (colour) { NATIVE.BACK_RESULT("picked:" + colour, true); },
    "picked": function (colour) { NATIVE.SHOWTOAST("You picked " + colour); },
    "go_back": function () { NATIVE.BACK(); },
    "open_sheet": function () { NATIVE.OPEN_BOTTOM_SHEET("SCREEN.SHEET.REQUEST", true); },
    "show_alert": function () {
        NATIVE.ALERT({title: "Hello", message: "This screen comes from the replacement server.",
                      positive: "OK", positiveAction: "toast:OK pressed",
                      negative: "Cancel", negativeAction: "toast:Cancel pressed"});
    },
    "share_app": function () {
        NATIVE.SHARE({title: "Share", type: "text/plain", noappfound: "noappfound",
                      extras: {"android.intent.extra.TEXT": "Listen with Music Cloud"}});
    },
    "open_url": function () { NATIVE.OPEN_URL("https://www.example.com/"); },
    "noappfound": function () {
        NATIVE.ALERT({title: "No app found", message: "No app on this phone can do that.", positive: "OK"});
    },
    "toast": function (message) { NATIVE.SHOWTOAST(message); },
    "log": function (event) { FIREBASE.LOG_EVENT(event, {}); },

    "search_changed": function () { NATIVE.DATA().query = searchText(); },
    "search_submit": function () {
        NATIVE.HIDE_KEYBOARD();
        var query = searchText().toLowerCase();
        var items = [];
        for (var id in TRACKS) {
            if (TRACKS[id].title.toLowerCase().indexOf(query) >= 0) items.push(text(TRACKS[id].title, "play:" + id));
        }
        if (items.length === 0) items.push(text("Nothing found for \"" + query + "\"", ""));
        NATIVE.RELOAD_DATA_REPLACE_ID({data: [card("search_results", items)], templates: TEMPLATES}, "search_results");
    },

    "dropbox_login": function () {
        if (DROPBOX.DID_LOGIN()) NATIVE.SHOWTOAST("Already signed in to Dropbox");
        else DROPBOX.LOGIN("dropbox_signed_in", "dropbox_sign_in_failed");
    },
    "dropbox_signed_in": function () { NATIVE.SHOWTOAST("Signed in to Dropbox"); listDropbox(""); },
    "dropbox_sign_in_failed": function () { NATIVE.SHOWTOAST("Dropbox sign-in failed"); },
    "dropbox_logout": function () { DROPBOX.LOGOUT("dropbox_signed_out", ""); },
    "dropbox_signed_out": function () {
        NATIVE.SHOWTOAST("Signed out of Dropbox");
        showDropbox([text("Dropbox not listed yet", "")]);
    },
    "dropbox_list": function () { listDropbox(""); },

    "open_local": function () { NATIVE.OPEN_NEW_SCREEN("SCREEN.LOCAL.REQUEST", true); },
    // LOCAL: the phone's own songs and folders (a folder's path is its id; "internal//..." are virtual)
    "local_login": function () {
        if (LOCAL.DID_LOGIN()) NATIVE.SHOWTOAST("Local songs already allowed");
        else LOCAL.LOGIN("local_list", "local_sign_in_failed");
    },
    "local_sign_in_failed": function () { showLocal([text("No access to local songs", "")]); },
    "local_list": function () { LOCAL.LIST_ROOT_FOLDER(showLocalItems); },
    "local_open": function (path) { LOCAL.LIST_FOLDER({path: path}, showLocalItems); },
    "local_play": function (path) {
        LOCAL.GET_DIRECT_LINK({path: path}, function (result) {
            PLAYER.PLAY_TRACKS([{id: result.url, title: path.substring(path.lastIndexOf("/") + 1),
                                 artist: "Local", isAudio: true, sourceType: "LOCAL"}], 0, false);
        });
    },
    "dropbox_open": function (path) { listDropbox(path); },
    "dropbox_play": function (path) {
        DROPBOX.GET_DIRECT_LINK({path: path}, function (result) {
            if (result.code !== 0) { NATIVE.SHOWTOAST("No link for " + path); return; }
            PLAYER.PLAY_TRACKS([{id: result.url, title: path.substring(path.lastIndexOf("/") + 1),
                                 artist: "Dropbox", isAudio: true, sourceType: "DROPBOX"}], 0, false);
        });
    },

    "gin_download": function () {
        GIN.GET_IT_NOW("hls-demo", SERVER + TRACK_URLS["hls-demo"], "HLS demo", "", "1");
    },
    "gin_list": function () {
        GIN.GET_THEM_ALL(function (result) {
            var items = [];
            for (var i = 0; i < result.items.length; i++) {
                var d = result.items[i];
                items.push(text(d.id + " (state " + d.state + ")", "play:" + d.id));
            }
            if (items.length === 0) items.push(text("No downloads", ""));
            NATIVE.RELOAD_DATA_REPLACE({data: [card("settings_downloads", items)], templates: TEMPLATES}, 2);
        });
    },
    // billing (NATIVE): the answer, or the command the purchase ends in, shows as a toast
    "subscribe_details": function (id) { NATIVE.SHOWTOAST(JSON.stringify(NATIVE.GET_SUBSCRIBE_DETAILS(id))); },
    "purchase_details": function (id) { NATIVE.SHOWTOAST(JSON.stringify(NATIVE.GET_PURCHASE_DETAILS(id))); },
    "subscribe": function (id) { NATIVE.SUBSCRIBE(id, "toast:Subscribed " + id, "toast:Not subscribed " + id); },
    "buy": function (id) { NATIVE.PURCHASE(id, "toast:Bought " + id, "toast:Not bought " + id); },
    "consume": function (id) { NATIVE.CONSUMEPURCHASE(id, "toast:Consumed " + id, "toast:Not consumed " + id); },
    "is_subscribed": function (id) { NATIVE.IS_SUBSCRIBED(id, "toast:Revoked " + id, "toast:Premium " + id); },
    "ad_init": function () { INTERAD.DO_INIT(SERVER + "/adconfig.json"); },
    "ad_load": function (unit) { INTERAD.LOAD(unit); },
    "ad_show_only": function (unit) { INTERAD.SHOW(unit); },
    "ad_show": function () { INTERAD.LOAD("inter_main"); INTERAD.SHOW("inter_main"); },
    // the player screens' config (SYSTEM, "CCCONFIG"): the header's native ad network and keys, audio-only
    "player_ad": function (net) {
        SYSTEM.SET_CONFIG("NATIVE_ADS_NET", net);
        SYSTEM.SET_CONFIG("ADMOB_NATIVE_ADS_KEY", "ca-app-pub-3940256099942544/2247696110");
        SYSTEM.SET_CONFIG("FAN_NATIVE_ADS_KEY", "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID");
        NATIVE.SHOWTOAST("Player ad: " + net);
    },
    "audio_only": function (on) {
        SYSTEM.SET_CONFIG("AUDIO", parseInt(on, 10));
        NATIVE.SHOWTOAST("Audio-only player " + (on === "1" ? "on" : "off"));
    },
    "settings_reload": function () { NATIVE.RELOAD_FROM("SCREEN.SETTINGS.REQUEST", 1); }
};

function searchText() {
    var extras = NATIVE.READ_DATA_BY_ID("search_box", -1);
    return extras && extras.text ? String(extras.text) : "";
}

function dropboxCard(items) { return card("dropbox_files", items); }
function localCard(items) { return card("local_files", items); }
function showLocal(items) {
    NATIVE.RELOAD_DATA_REPLACE_ID({data: [localCard(items)], templates: TEMPLATES}, "local_files");
}
function showLocalItems(result) {
    var items = [];
    for (var i = 0; i < result.items.length; i++) {
        var f = result.items[i];
        items.push(text(f.isFile ? f.title : f.title + "/", (f.isFile ? "local_play:" : "local_open:") + f.path));
    }
    if (items.length === 0) items.push(text("Empty folder", ""));
    showLocal(items);
}
function showDropbox(items) {
    NATIVE.RELOAD_DATA_REPLACE_ID({data: [dropboxCard(items)], templates: TEMPLATES}, "dropbox_files");
}
// lists a Dropbox folder ("" = root) into the dropbox_files card, with the progress HUD meanwhile
function listDropbox(path) {
    NATIVE.SHOW_PROGESS_HUD(true, "Loading Dropbox");
    DROPBOX.LIST_FOLDER_BY_PATH(path, function (result) {
        NATIVE.SHOW_PROGESS_HUD(false, "");
        var files = result.items || [];
        var items = [];
        if (result.error) items.push(text("Dropbox: " + result.error, ""));
        for (var i = 0; i < files.length; i++) {
            var f = files[i];
            items.push(text(f.isFile ? f.title : f.title + "/", (f.isFile ? "dropbox_play:" : "dropbox_open:") + f.path));
        }
        if (items.length === 0) items.push(text("Empty folder", ""));
        showDropbox(items);
    });
}

// the old app's playlists (OLDDATA, database MZDatabase) go to DATABASE2 "playlists", one document each
function migrateOldPlaylists() {
    var old = OLDDATA.DATA2().old, docs = [];
    for (var i = 0; i < old.length; i++) docs.push({docId: "old:" + old[i].title, type: "playlist", data: old[i]});
    DATABASE2.ADD_DOCS("playlists", docs, null);
}

// ---- entry points ----

function playerApi(id) {
    if (TRACK_URLS[id]) return {content: {code: 0, url: SERVER + TRACK_URLS[id]}};
    if (/^https?:\/\//.test(id)) return {content: {code: 0, url: id}};   // a direct link (Dropbox)
    if (id.charAt(0) === "/") return {content: {code: 0, url: id}};     // a local file (LOCAL.GET_DIRECT_LINK)
    return {error: "Unknown track " + id, content: {code: 404}};
}

function requestScreen(id) {
    if (SCREENS[id]) return {content: SCREENS[id]()};
    var colon = id.indexOf(":");
    var name = colon < 0 ? id : id.substring(0, colon);
    if (ACTIONS[name]) {
        ACTIONS[name](colon < 0 ? undefined : id.substring(colon + 1));
        return {content: {code: 0}};
    }
    return {error: "Unknown screen " + id, content: {code: 404}};
}

function COMMON_API(params, callback) {
    var content = params.content || {};
    var answer;
    try {
        answer = content.method === "PLAYER_API" ? playerApi(String(content.id))
                                                 : requestScreen(String(content.screenId || content.id));
    } catch (e) {
        answer = {error: String(e), content: {code: 500}};
    }
    callback(JSON.stringify(answer));
}
