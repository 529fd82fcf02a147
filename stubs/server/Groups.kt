// Stand-in for the app's servers' custom groups (自選股, not served): each member's groups and their
// stocks, kept by the IIS host's CustomGroup.ashx and backend2's CustomGroupService alike.
package server

class Group(val docNo: Int, var name: String, val items: ArrayList<String> = ArrayList())

class Groups(private val members: Members) {

    fun register(routes: MutableMap<String, (Call) -> Any?>) {
        val ashx = "mobileservice/ashx/customergroup/customgroup.ashx"
        routes["$ashx#getcustomgroupandlist"] = { c ->
            mapOf("Group" to members.auth(c).groups.mapIndexed { i, g -> mapOf("DocNo" to g.docNo, "DocName" to g.name, "ItemList" to g.items, "Order" to i + 1) })
        }
        routes["$ashx#updatecustomlist"] = { c ->
            val g = members.auth(c).groups.find { it.docNo == c.int("docno") }
            g?.let { setList(it, c.p("docname"), c.p("list").orEmpty().split(';')) }
            mapOf("IsSuccess" to (g != null))
        }
        routes["$ashx#updatecustomgroupname"] = { c -> mapOf("IsSuccess" to rename(members.auth(c), c.int("docNo"), c.need("docName"))) }
        routes["$ashx#deletecustomgroup"] = { c -> mapOf("IsSuccess" to members.auth(c).groups.removeIf { it.docNo == c.int("docNo") }) }
        routes["$ashx#addcustomgroup"] = { c -> add(members.auth(c), c.need("docName")).let { mapOf("DocNo" to it.docNo, "DocName" to it.name, "ItemList" to it.items) } }

        val api = "customgroupservice/api/customgroup/"
        routes["${api}getwithorderandlist"] = { c ->
            mapOf("Group" to members.auth(c).groups.map { mapOf("DocNo" to it.docNo, "DocName" to it.name, "ItemList" to it.items) })
        }
        routes["${api}add"] = { c -> add(members.auth(c), c.need("DocName")).let { mapOf("DocNo" to it.docNo, "DocName" to it.name) } }
        routes["${api}rename"] = { c -> result(rename(members.auth(c), c.int("DocNo"), c.need("DocName"))) }
        routes["${api}delete"] = { c -> result(members.auth(c).groups.removeIf { it.docNo == c.int("DocNo") }) }
        routes["${api}updateorder"] = { c ->
            val m = members.auth(c)
            val order = c.list("DocNos").map { it.toIntOrNull() ?: throw Bad("DocNos is not a number") }
            if (order.toSet() != m.groups.map { it.docNo }.toSet()) result(false)
            else { m.groups.sortBy { order.indexOf(it.docNo) }; result(true) }
        }
        routes["${api}updatelist"] = { c ->
            val g = members.auth(c).groups.find { it.docNo == c.int("DocNo") }
            g?.let { setList(it, c.p("DocName"), c.list("DocDetail")) }
            result(g != null)
        }
    }

    private fun add(m: Member, name: String): Group {
        if (m.groups.size >= MAX_GROUPS) throw Bad("a member has at most $MAX_GROUPS groups")
        return Group(m.nextDocNo++, name).also { m.groups.add(it) }
    }

    private fun rename(m: Member, docNo: Int, name: String): Boolean =
        m.groups.find { it.docNo == docNo }?.let { it.name = name; true } ?: false

    private fun setList(g: Group, name: String?, codes: List<String>) {
        if (!name.isNullOrEmpty()) g.name = name
        g.items.clear()
        g.items.addAll(codes.map { it.trim() }.filter { it.isNotEmpty() }.distinct().take(MAX_ITEMS))
    }

    private fun result(ok: Boolean): Map<String, Any> =
        if (ok) mapOf("IsSuccess" to true) else mapOf("IsSuccess" to false, "Error" to mapOf("Code" to 3, "Message" to "找不到此群組"))

    companion object {
        const val MAX_GROUPS = 20
        const val MAX_ITEMS = 50
    }
}
