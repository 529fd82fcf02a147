// Stand-in for the app's servers' community services (not served): the chat rooms (CMTalk ChatRoom.ashx
// and polling.ashx on both hosts), the forum articles and replies (OceanService, MobileOceanService), the
// videos (media.ashx, MediaService) and the notes (NotesService), seeded from StandInData and kept as the
// members post. A poll for new chat messages waits up to [POLL] millis for one before answering.
package server

import com.google.gson.JsonParser

class Reply(val id: Long, val content: String, val image: String, val creator: Member?, val time: Long) {
    val likes = HashSet<Int>()
}

class Article(val id: Long, val channel: Long, val author: Member?, val authorName: String, val content: String, val time: Long) {
    val likes = HashSet<Int>()
    val collects = HashSet<Int>()
    val replies = ArrayList<Reply>()
    var impeached = 0
}

class Message(val id: Long, val room: Int, val sender: Member?, val type: Int, val text: String, val image: String, val sticker: String, val time: Long)

class Community(private val members: Members) {
    private val start = System.currentTimeMillis() / 1000
    private var nextId = 1001L
    private val articles = StandInData.articles.mapIndexed { i, (channel, author, text) ->
        Article(nextId++, channel.toLong(), null, author, text, start - 3600L * (StandInData.articles.size - i))
    }.toMutableList()
    private val messages = StandInData.rooms.map { (id, _, description) -> Message(nextId++, id, null, 1, "歡迎來到聊天室：$description", "", "", start) }.toMutableList()
    private val joined = HashMap<Int, HashSet<Int>>()
    private val notes = StandInData.notes.mapIndexed { i, n -> listOf(5001L + i, n.first, n.second, n.third, start - 86400L * (StandInData.notes.size - i)) }

    fun register(routes: MutableMap<String, (Call) -> Any?>) {
        val room = "cmtalk/ashx/chatroom.ashx"
        routes["$room#getroombeginningmessagesv2"] = { c ->
            val m = byGuid(c)
            val id = room(c)
            val info = StandInData.rooms.first { it.first == id }
            mapOf("RoomId" to id, "IsJoin" to (m.pk in joined[id].orEmpty()), "StatusCode" to last(id), "OnlineMemberCount" to joined[id].orEmpty().size,
                "Description" to info.third, "LiveUrl" to "", "RoomType" to "1", "IsVerify" to false, "VerifyStatus" to 0,
                "MemberCount" to joined[id].orEmpty().size, "Creator" to "無聊詹", "Position" to 0, "OfferDetail" to "", "TimeLeft" to 0,
                "AdditionalMessages" to emptyList<Any>(), "LastMessages" to inRoom(id).takeLast(20).map { msg(it) })
        }
        routes["$room#joinroom"] = { c ->
            val m = byGuid(c)
            joined.getOrPut(room(c)) { HashSet() }.add(m.pk)
            mapOf("ResponseCode" to 1, "responseCode" to 1, "ResponseMsg" to "")
        }
        routes["$room#postmessage"] = { c ->
            val type = c.int("MessageType")
            val ok = post(c, type, c.p("Message").orEmpty(), if (type == 4) c.need("StickerUrl") else "")
            mapOf("ResponseCode" to if (ok) 1 else 2)
        }
        routes["$room#getoldmessage"] = { c ->
            byGuid(c)
            mapOf("ReadMessages" to inRoom(room(c)).filter { it.id < c.long("FirstMessageId") }.takeLast(20).map { msg(it) })
        }
        routes["$room#getallstickers"] = { c -> mapOf("Stickers" to StandInData.stickerFolders.map { (name, _) -> mapOf("FolderIcon" to stickers(c, name).first(), "StickerUrls" to stickers(c, name)) }) }
        routes["cmtalk/ashx/polling.ashx#getroomnewmsginfo"] = { c ->
            byGuid(c)
            val ids = c.csv("RoomIds").map { it.toIntOrNull() ?: throw Bad("RoomIds is not a list of numbers") }
            val since = c.csv("StatusCodes").map { it.toLongOrNull() ?: 0L }
            await(ids, since)
            mapOf("IsStopPolling" to false, "IsSuccess" to true, "RoomInfos" to ids.mapIndexed { i, id ->
                mapOf("RoomId" to id, "StatusCode" to last(id), "OnlineMemberCount" to joined[id].orEmpty().size,
                    "UnReadMessages" to inRoom(id).filter { it.id > since.getOrElse(i) { 0L } }.map { msg(it) })
            })
        }

        routes["$room#checkroomauth"] = { c ->
            val m = byGuid(c)
            talk(1, mapOf("IsJoin" to (m.pk in joined[room(c)].orEmpty()), "HasAuth" to true))
        }
        routes["$room#getroombeginningmessages"] = { c ->
            byGuid(c)
            talk(1, mapOf("AdditionalMessages" to emptyList<Any>(), "LastMessages" to inRoom(room(c)).takeLast(20).map { tmsg(it) }))
        }
        routes["$room#getroomlatestmessages"] = { c ->
            byGuid(c)
            val ids = c.csv("RoomIds").map { it.toIntOrNull() ?: throw Bad("RoomIds is not a list of numbers") }
            val since = c.csv("Status").map { it.toLongOrNull() ?: 0L }
            await(ids, since)
            talk(0, mapOf("RoomInfos" to ids.mapIndexed { i, id ->
                mapOf("StatusCode" to last(id), "OnlineMemberCount" to joined[id].orEmpty().size,
                    "UnReadMessages" to inRoom(id).filter { it.id > since.getOrElse(i) { 0L } }.map { tmsg(it) })
            }))
        }
        routes["$room#getroomoldmessages"] = { c -> byGuid(c); talk(1, mapOf("Messages" to inRoom(room(c)).filter { it.id < c.long("MessageId") }.takeLast(20).map { tmsg(it) })) }
        routes["$room#getstickers"] = { c -> talk(1, mapOf("Folders" to StandInData.stickerFolders.map { (name, _) -> mapOf("Name" to name, "StickerUrls" to stickers(c, name)) })) }
        routes["$room#uploadmessage"] = { c -> talk(if (post(c, 1, c.need("Message"), "")) 1 else 2, null) }
        routes["$room#uploadsticker"] = { c -> talk(if (post(c, 4, "", c.need("StickerUrl"))) 1 else 2, null) }
        routes["$room#uploadimage"] = { c -> if ("Image" !in c.files) throw Bad("missing Image"); talk(if (post(c, 2, "", "")) 1 else 2, null) }

        val media = "cmtalk/ashx/media.ashx"
        routes["$media#gettargetmedialist"] = { c ->
            members.auth(c)
            val base = c.intOr("baseid", 0)
            mapOf("ResponseCode" to 1, "Media" to videos(c).filter { base == 0 || (it["Id"] as Int) < base }.take(c.intOr("fetchsize", 10)).map {
                mapOf("Id" to it["Id"], "Title" to it["Title"], "Subtitle" to it["Subtitle"], "CreateTime" to it["StartTime"], "ViewCount" to it["ViewCount"],
                    "Url" to it["Url"], "ThumbnailUrl" to it["PreviewImageUrl"], "Duration" to it["Duration"])
            })
        }
        routes["$media#getcmoneylivelist"] = { c ->
            byGuid(c)
            mapOf("ResponseCode" to 1, "Rooms" to StandInData.rooms.map { (id, title, description) ->
                mapOf("Id" to id, "Title" to title, "Subtitle" to description, "CreateTime" to start, "ViewCount" to joined[id].orEmpty().size,
                    "Url" to "", "ThumbnailUrl" to "", "Duration" to 0, "Description" to description, "RoomStatus" to 1, "Host" to "無聊詹",
                    "StartTime" to start, "EndTime" to start + 86400, "ImageName" to "")
            })
        }
        val mediaApi = "mediaservice/api/media/"
        routes["${mediaApi}getlivevideolistbyappid"] = { c ->
            val m = members.auth(c)
            val charge = c.intOr("ChargeType", 0)
            videos(c).filter { charge == 0 || (charge in 1..2 && it["Price"] != 0) || (charge == 3 && it["Price"] == 0) }
                .drop(c.intOr("Skip", 0)).take(c.intOr("Take", 20))
                .map { it.filterKeys { k -> k !in setOf("Url", "Duration") } + ("HasAuth" to (it["Price"] == 0 || m.isPaid)) }
        }
        routes["${mediaApi}getpaidmedialistofmember"] = { c ->
            val m = members.auth(c)
            videos(c).filter { it["Price"] != 0 && m.isPaid }.drop(c.intOr("Skip", 0)).take(c.intOr("Take", 20)).map {
                mapOf("Id" to it["Id"], "Title" to it["Title"], "PreviewImageUrl" to it["PreviewImageUrl"], "StartTime" to it["StartTime"], "ExpireTime" to m.paidUntil / 1000)
            }
        }
        routes["${mediaApi}getmediaurl"] = { c ->
            val m = members.auth(c)
            val v = videos(c).find { it["Id"] == c.int("MediaId") } ?: throw Bad("unknown MediaId")
            if (v["Price"] == 0 || m.isPaid) mapOf("Url" to v["Url"]) else mapOf("Error" to mapOf("Code" to 2, "Message" to "尚未購買此影片"))
        }
        routes["notesservice/api/notes/getnotesbytags"] = { c ->
            members.auth(c)
            val tags = c.list("Tags").mapNotNull { it.toLongOrNull() }.toSet()
            val lastId = c.p("LastNoteId")?.toLongOrNull() ?: 0L
            notes.filter { it[1] in tags && (lastId <= 0 || (it[0] as Long) < lastId) }.reversed().take(c.intOr("FetchCount", 10)).map {
                mapOf("NoteId" to it[0], "Title" to it[2], "Image" to "", "CreateTime" to it[4], "ViewCount" to 100 + (it[0] as Long) % 97, "CoAuthorName" to it[3])
            }
        }

        val ocean = "oceanservice/api/"
        routes["${ocean}channel/getlatestarticle"] = { c ->
            val m = members.auth(c)
            val channels = c.list("ChannelIds").mapNotNull { it.toLongOrNull() }.toSet()
            val base = c.p("BaseArticleId")?.toLongOrNull() ?: 0L
            mapOf("Articles" to articles.filter { (channels.isEmpty() || it.channel in channels) && (base <= 0 || it.id < base) }
                .sortedByDescending { it.id }.take(c.intOr("FetchCount", 20)).map {
                    mapOf("ArticleId" to it.id, "AuthorChannelId" to (it.author?.pk?.toLong() ?: it.channel), "AuthorName" to it.authorName, "AuthorImage" to "",
                        "Content" to it.content, "CreateTime" to it.time, "LikeCount" to it.likes.size, "ReplyCount" to it.replies.size,
                        "IsLiked" to (m.pk in it.likes), "IsCollected" to (m.pk in it.collects))
                })
        }
        routes["${ocean}article/impeach"] = { c -> members.auth(c); c.need("Reason"); article(c).impeached++; mapOf("IsSuccess" to true) }
        routes["${ocean}article/delete"] = { c ->
            val m = members.auth(c)
            val a = article(c)
            mapOf("IsSuccess" to (a.author == m && articles.remove(a)))
        }
        routes["${ocean}club/hasjoined"] = { c -> members.auth(c); mapOf("IsJoin" to StandInData.articles.any { it.first.toLong() == c.long("ChannelId") }) }
        routes["${ocean}article/changecollectstate"] = { c ->
            val m = members.auth(c)
            article(c).collects.apply { if (c.flag("IsCollected")) add(m.pk) else remove(m.pk) }
            mapOf("IsSuccess" to true)
        }

        val mobile = "mobileoceanservice/api/article/"
        routes["${mobile}getsingle"] = { c ->
            val m = members.auth(c)
            val a = article(c)
            mapOf("ArticleId" to a.id, "Content" to a.content, "CreateTime" to a.time, "LikeCount" to a.likes.size, "ReplyCount" to a.replies.size,
                "IsLiked" to (m.pk in a.likes), "IsCollected" to (m.pk in a.collects), "ReplyList" to a.replies.map { reply(it, m) })
        }
        routes["${mobile}like"] = { c -> val m = members.auth(c); mapOf("IsSuccess" to article(c).likes.add(m.pk)) }
        routes["${mobile}reply"] = { c ->
            val m = members.auth(c)
            val a = article(c)
            val content = c.p("Content").orEmpty()
            if (content.isBlank() && "Image" !in c.files) throw Bad("empty reply")
            val r = Reply(nextId++, content, if ("Image" in c.files) "${host(c)}OceanImages/${nextId}.jpg" else "", m, now())
            a.replies.add(r)
            reply(r, m)
        }
        routes["${mobile}create"] = { c ->
            val m = members.auth(c)
            val text = c.need("Text")
            val club = c.p("AppendClub")?.let { runCatching { JsonParser.parseString(it).asJsonObject }.getOrNull() }
                ?.takeIf { it["IsChecked"]?.asBoolean == true }?.get("Id")?.asLong
            val a = Article(nextId++, club ?: m.pk.toLong(), m, m.nickName, text, now())
            articles.add(a)
            mapOf("ArticleId" to a.id)
        }
    }

    private fun now() = System.currentTimeMillis() / 1000

    private fun host(c: Call) = "http://${c.headers["host"]}/"

    private fun byGuid(c: Call): Member =
        members.all.find { it.guid.equals(c.p("Guid"), ignoreCase = true) } ?: throw Refused("unknown Guid")

    private fun room(c: Call): Int = c.int("RoomId").also { id -> if (StandInData.rooms.none { it.first == id }) throw Bad("unknown RoomId") }

    private fun article(c: Call): Article = articles.find { it.id == c.long("ArticleId") } ?: throw Bad("unknown ArticleId")

    private fun inRoom(id: Int) = messages.filter { it.room == id }

    private fun last(id: Int): Long = inRoom(id).maxOfOrNull { it.id } ?: 0L

    private fun stickers(c: Call, folder: String): List<String> {
        val index = StandInData.stickerFolders.indexOfFirst { it.first == folder }
        return (1..StandInData.stickerFolders[index].second).map { "${host(c)}CMTalk/Stickers/${index + 1}/$it.png" }
    }

    /** A message from the member the request names into its room; only members who joined may post. */
    private fun post(c: Call, type: Int, text: String, sticker: String): Boolean {
        val m = byGuid(c)
        val id = room(c)
        if (m.pk !in joined[id].orEmpty() || (type == 1 && text.isBlank())) return false
        if (type == 4 && StandInData.stickerFolders.indices.none { sticker.contains("/Stickers/${it + 1}/") }) return false
        val image = if (type == 2) "${host(c)}CMTalk/Images/$nextId.jpg" else ""
        messages.add(Message(nextId++, id, m, type, text, image, sticker, now()))
        (members as Object).notifyAll()
        return true
    }

    /** Waits (letting other requests through) until one of [rooms] has a message after [since], or [POLL] passes. */
    private fun await(rooms: List<Int>, since: List<Long>) {
        val end = System.currentTimeMillis() + POLL
        while (rooms.withIndex().none { (i, id) -> last(id) > since.getOrElse(i) { 0L } }) {
            val left = end - System.currentTimeMillis()
            if (left <= 0) return
            (members as Object).wait(left)
        }
    }

    private fun msg(m: Message) = mapOf(
        "MessageId" to m.id, "MessageType" to m.type.toString(), "MemberPK" to (m.sender?.pk ?: 0), "NickName" to (m.sender?.nickName ?: "無聊詹"),
        "MemberImage" to "", "SpeakerType" to if (m.sender == null) "1" else "3", "ImageName" to m.image, "Message" to m.text,
        "ThumbnialHeight" to if (m.type == 2) 120 else 0, "ThumbnialName" to m.image, "ThumbnialWidth" to if (m.type == 2) 160 else 0,
        "ShareRoomId" to 0, "ShareRoomName" to "", "TargetMemberPK" to 0, "TargetNickName" to "", "IsPrivate" to false, "LikeCount" to 0,
        "IsLiked" to false, "BrokerageId" to "", "CommKey" to "", "Url" to m.sticker, "CreateTime" to m.time
    )

    private fun tmsg(m: Message) = mapOf("Id" to m.id, "SenderName" to (m.sender?.nickName ?: "無聊詹"), "Text" to m.text,
        "ImageUrl" to m.image, "StickerUrl" to m.sticker, "CreateTime" to m.time)

    private fun talk(code: Int, data: Any?) = mapOf("ResponseCode" to code, "ResponseMsg" to if (code <= 1) "" else "無法發言，請先加入聊天室", "Data" to data)

    private fun reply(r: Reply, m: Member) = mapOf("ArticleId" to r.id, "Content" to r.content, "ImageUrl" to r.image, "CreatorId" to (r.creator?.pk ?: 0),
        "CreatorName" to (r.creator?.nickName ?: ""), "CreatorImage" to "", "CreateTime" to r.time, "LikeCount" to r.likes.size, "IsLiked" to (m.pk in r.likes))

    private fun videos(c: Call) = StandInData.videos.mapIndexed { i, v ->
        mapOf("Id" to 301 + i, "Title" to v[0], "Subtitle" to v[1], "PreviewImageUrl" to "${host(c)}MediaService/Images/${301 + i}.jpg", "AuthorName" to "無聊詹",
            "StartTime" to start - 86400L * (i + 1), "ViewCount" to 120 * (i + 1), "Price" to v[3].toInt(),
            "Url" to "${host(c)}MediaService/Videos/${301 + i}.m3u8", "Duration" to v[2].toInt() * 60)
    }.reversed()

    companion object {
        const val POLL = 10_000L
    }
}
