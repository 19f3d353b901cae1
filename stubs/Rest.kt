// A replacement of Supabase's PostgREST for the app's tests and start, in memory: /rest/v1/<table> reads and
// writes over [Db] with PostgREST's select syntax (columns, aliases, embeds through foreign keys, !inner),
// filters (eq ... is, not., or/and), order, limit/offset/Range, counts, single-object answers, upserts,
// returned representations and its error shape.
package com.torrador.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset

/**
 * Turns the query into filter conditions, reads or writes Db rows under Db.lock or inside Db.tx,
 * builds embeds by calling read again with a key prefix for each level, and shapes the rows and
 * Content-Range through answer.
 */
object Rest {
    val reserved = setOf("select", "order", "limit", "offset", "columns", "on_conflict")

    sealed interface Sel
    class Col(val name: String, val alias: String?, val cast: String?) : Sel
    class Emb(val rel: String, val alias: String?, val hints: List<String>, val children: List<Sel>) : Sel {
        val key get() = alias ?: rel
    }

    /** A row being read, with the values of its embeds. */
    class Item(val row: JsonObject, val emb: MutableMap<String, JsonElement> = HashMap())
    class Page(val rows: List<JsonObject>, val total: Int, val offset: Int)

    fun handle(req: Req, table: String): Reply {
        val prefer = req.header("prefer").orEmpty().split(',').map { it.trim() }
        val single = req.header("accept")?.contains("vnd.pgrst.object") == true
        /**
         * Any count= preference gives the exact number of matching rows here, whereas PostgREST
         * gives estimates for count=planned and count=estimated.
         */
        val count = prefer.any { it.startsWith("count=") }
        val rep = "return=representation" in prefer
        val sel = parseSelect(req.param("select") ?: "*")
        val echo = req.query.filterKeys { it in reserved || ('.' in it && !it.startsWith("not.")) }
        val where = conds(req.query, "")
        val match = { r: JsonObject -> where.all { it.test(r) == true } }
        return when (req.method) {
            "GET", "HEAD" -> synchronized(Db.lock) {
                val range = req.header("range")?.let { Regex("(\\d+)-(\\d*)").find(it) }
                    ?.let { it.groupValues[1].toInt()..(it.groupValues[2].toIntOrNull() ?: Int.MAX_VALUE) }
                answer(read(table, Db.rows(table), sel, req.query, "", range), single, count, 200, req.method == "GET")
            }
            "POST" -> {
                // Objects in an array body may carry different keys here; PostgREST rejects such a
                // bulk insert with PGRST102 unless columns is given.
                val items = when (val body = req.json()) {
                    is JsonArray -> body.map { it as? JsonObject ?: throw pgError(400, "PGRST102", "All object keys must match") }
                    is JsonObject -> listOf(body)
                    else -> throw pgError(400, "PGRST102", "Empty or invalid json")
                }
                val columns = req.param("columns")?.let { split(it).map { c -> c.trim('"') } }
                val resolution = prefer.firstOrNull { it.startsWith("resolution=") }?.substringAfter('=')
                val conflict = if (resolution == null) null else
                    req.param("on_conflict")?.split(',')?.map { it.trim() } ?: Db.schema(table).primaryKey
                Db.tx {
                    val rows = items.mapNotNull {
                        Db.insert(table, it, req.uid, columns, "missing=default" in prefer, conflict, resolution == "ignore-duplicates")
                    }
                    answer(read(table, rows, sel, echo, ""), single, count, 201, rep)
                }
            }
            "PATCH" -> {
                val patch = req.json() as? JsonObject ?: throw pgError(400, "PGRST102", "Empty or invalid json")
                Db.tx { answer(read(table, Db.update(table, patch, match), sel, echo, ""), single, count, if (rep) 200 else 204, rep) }
            }
            "DELETE" -> Db.tx { answer(read(table, Db.delete(table, match), sel, echo, ""), single, count, if (rep) 200 else 204, rep) }
            else -> throw pgError(405, "PGRST117", "Unsupported HTTP method: ${req.method}")
        }
    }

    /** The JSON answer for [page]: array or single object, with Content-Range ("a-b/total" or "/ *"). */
    fun answer(page: Page, single: Boolean, count: Boolean, status: Int, body: Boolean = true): Reply {
        val n = page.rows.size
        if (single && n != 1) throw pgError(406, "PGRST116", "JSON object requested, multiple (or no) rows returned", "The result contains $n rows")
        val range = (if (n == 0) "*" else "${page.offset}-${page.offset + n - 1}") + "/" + (if (count) "${page.total}" else "*")
        val text = if (single) page.rows[0].toString() else JsonArray(page.rows).toString()
        return Reply(status, if (body) text.encodeToByteArray() else null, headers = mapOf("Content-Range" to range))
    }

    /**
     * Reads [source] rows of [table] at the embedding level [pfx] ("" on top, "rel." below): filters, embeds,
     * !inner, order, offset/limit (or [range]) from [q], then the projection of [sel].
     */
    fun read(table: String, source: List<JsonObject>, sel: List<Sel>, q: Map<String, List<String>>, pfx: String, range: IntRange? = null): Page {
        val where = conds(q, pfx)
        var items = source.filter { r -> where.all { it.test(r) == true } }.map { Item(it) }
        for (e in sel.filterIsInstance<Emb>()) {
            val link = link(table, e)
            val relRows = Db.rows(link.rel)
            for (item in items) {
                val children = relRows.filter { link.joins(item.row, it) }
                val page = read(link.rel, children, e.children, q, pfx + e.key + ".")
                item.emb[e.key] = if (link.toOne) page.rows.firstOrNull() ?: JsonNull else JsonArray(page.rows)
            }
            if ("inner" in e.hints) items = items.filter { it.emb[e.key].let { v -> v !is JsonNull && (v as? JsonArray)?.isEmpty() != true } }
        }
        q[pfx + "order"]?.firstOrNull()?.let { items = items.sortedWith(order(it)) }
        val offset = q[pfx + "offset"]?.firstOrNull()?.toInt() ?: range?.first ?: 0
        val limit = q[pfx + "limit"]?.firstOrNull()?.toInt() ?: range?.let { it.last - it.first + 1 } ?: Int.MAX_VALUE
        val page = items.drop(offset).take(limit)
        return Page(page.map { project(it, sel) }, items.size, offset)
    }

    private fun project(item: Item, sel: List<Sel>): JsonObject {
        val out = LinkedHashMap<String, JsonElement>()
        for (s in sel) when (s) {
            is Col -> if (s.name == "*") out.putAll(item.row) else {
                val v = item.row[s.name] ?: JsonNull
                // Only a ::text cast changes a value here; any other cast leaves the stored value
                // as it is, whereas PostgREST casts it in SQL.
                out[s.alias ?: s.name] = if (s.cast == "text" && v !is JsonNull) JsonPrimitive(v.text ?: v.toString()) else v
            }
            is Emb -> out[s.key] = item.emb[s.key] ?: JsonNull
        }
        return JsonObject(out)
    }

    // ---- select syntax ----

    fun parseSelect(s: String): List<Sel> = split(s).filter { it.isNotEmpty() }.map { item ->
        val open = item.indexOf('(')
        if (open > 0 && item.endsWith(")")) {
            // A leading ... is dropped and the embed stays nested under its key, unlike PostgREST,
            // which spreads the embedded columns into the parent object.
            val (alias, head) = splitAlias(item.substring(0, open).removePrefix("..."))
            val parts = head.split('!')
            Emb(parts[0], alias, parts.drop(1), parseSelect(item.substring(open + 1, item.length - 1)))
        } else {
            val castAt = item.indexOf("::")
            val (alias, name) = splitAlias(if (castAt >= 0) item.substring(0, castAt) else item)
            Col(name.trim('"'), alias, if (castAt >= 0) item.substring(castAt + 2) else null)
        }
    }

    private fun splitAlias(s: String): Pair<String?, String> {
        val i = s.indexOf(':')
        return if (i > 0) s.substring(0, i) to s.substring(i + 1) else null to s
    }

    /** Splits on the commas outside parentheses and double quotes. */
    fun split(s: String): List<String> {
        val out = mutableListOf<String>()
        val cur = StringBuilder()
        var depth = 0
        var quoted = false
        for (ch in s) {
            when {
                ch == '"' -> quoted = !quoted
                quoted -> {}
                ch == '(' -> depth++
                ch == ')' -> depth--
                ch == ',' && depth == 0 -> { out += cur.toString().trim(); cur.clear(); continue }
            }
            cur.append(ch)
        }
        out += cur.toString().trim()
        return out
    }

    // ---- embeds ----

    /** How rows of [rel] hang on a row of the table: along [fk], forward (fk in the table) or back. */
    class Link(val rel: String, val fk: ForeignKey, val forward: Boolean, val toOne: Boolean) {
        fun joins(row: JsonObject, child: JsonObject): Boolean {
            val (mine, theirs) = if (forward) row[fk.column] to child[fk.refColumn] else row[fk.refColumn] to child[fk.column]
            return mine.text != null && mine.text == theirs.text
        }
    }

    private fun link(table: String, e: Emb): Link {
        val hint = e.hints.firstOrNull { it != "inner" && it != "left" }
        // `alias:fk_column(...)` embeds the table that column points at
        Db.fks.firstOrNull { it.table == table && it.column == e.rel }?.let { return Link(it.refTable, it, true, true) }
        val found = Db.fks.filter { it.table == table && it.refTable == e.rel }.map { Link(e.rel, it, true, true) } +
            Db.fks.filter { it.table == e.rel && it.refTable == table }.map { fk ->
                Link(e.rel, fk, false, Db.schema(e.rel).constraints.any { it.second == listOf(fk.column) })
            }
        val links = if (hint == null) found else found.filter { it.fk.name == hint || it.fk.column == hint }
        return links.singleOrNull() ?: if (links.isEmpty())
            throw pgError(400, "PGRST200", "Could not find a relationship between '$table' and '${e.rel}' in the schema cache",
                "Searched for a foreign key relationship between '$table' and '${e.rel}' in the schema 'public', but no matches were found.")
        else throw pgError(300, "PGRST201", "Could not embed because more than one relationship was found for '$table' and '${e.rel}'",
            hint = "Try changing '${e.rel}' to one of the following: ${links.joinToString { "'${e.rel}!${it.fk.name}'" }}")
    }

    // ---- order ----

    private fun order(spec: String): Comparator<Item> = split(spec).map { term ->
        val parts = term.split('.')
        val col = parts[0]
        val desc = "desc" in parts
        val nullsFirst = if ("nullsfirst" in parts) true else if ("nullslast" in parts) false else desc
        val value = { it: Item ->
            if ('(' in col) (it.emb[col.substringBefore('(')] as? JsonObject)?.get(col.substringAfter('(').removeSuffix(")"))
            else it.row[col]
        }
        Comparator<Item> { a, b ->
            val x = value(a).takeIf { it !is JsonNull }
            val y = value(b).takeIf { it !is JsonNull }
            when {
                x == null && y == null -> 0
                x == null -> if (nullsFirst) -1 else 1
                y == null -> if (nullsFirst) 1 else -1
                else -> (cmp(x, y.text ?: y.toString()) ?: 0).let { if (desc) -it else it }
            }
        }
    }.reduce { a, b -> a.then(b) }

    // ---- filters ----

    /** A condition on a row, in SQL's three values: true, false, null (unknown). */
    fun interface Cond { fun test(r: JsonObject): Boolean? }

    /** The filters of [q] that apply at the level [pfx]. */
    fun conds(q: Map<String, List<String>>, pfx: String): List<Cond> = q.flatMap { (k, vs) ->
        val key = if (k.startsWith(pfx)) k.substring(pfx.length) else return@flatMap emptyList()
        when {
            key in reserved -> emptyList()
            key in setOf("or", "and", "not.or", "not.and") -> vs.map { logic(key, it) }
            '.' in key -> emptyList()
            else -> vs.map { leaf(key, it) }
        }
    }

    private val nested = Regex("^(not\\.)?(and|or)\\((.*)\\)$", RegexOption.DOT_MATCHES_ALL)

    /** `or=(a.eq.1,and(b.gt.2,c.is.null))` and the like. */
    fun logic(key: String, value: String): Cond {
        val all = key.endsWith("and")
        val items = split(value.trim().removePrefix("(").removeSuffix(")")).map { item ->
            nested.find(item)?.let { logic(it.groupValues[1] + it.groupValues[2], "(" + it.groupValues[3] + ")") }
                ?: item.indexOf('.').let { d -> if (d < 0) throw pgError(400, "PGRST100", "failed to parse logic tree ($value)"); leaf(item.substring(0, d), item.substring(d + 1)) }
        }
        return Cond { r ->
            val rs = items.map { it.test(r) }
            val v = if (all) (if (false in rs) false else if (null in rs) null else true)
            else (if (true in rs) true else if (null in rs) null else false)
            if (key.startsWith("not.")) v?.not() else v
        }
    }

    /** `col=[not.]op.value`. */
    fun leaf(col: String, expr: String): Cond {
        val neg = expr.startsWith("not.")
        val e = if (neg) expr.substring(4) else expr
        val dot = e.indexOf('.')
        if (dot < 0) throw pgError(400, "PGRST100", "failed to parse filter ($expr)")
        val f = op(e.substring(0, dot), e.substring(dot + 1))
        return Cond { r -> f(r[col] ?: JsonNull)?.let { if (neg) !it else it } }
    }

    private fun op(op: String, v: String): (JsonElement) -> Boolean? {
        Regex("^(\\w+)\\((any|all)\\)$").find(op)?.let { m ->
            val fs = list(v).map { op(m.groupValues[1], it) }
            return { x -> fs.map { it(x) }.let { rs -> if (m.groupValues[2] == "any") (if (true in rs) true else if (null in rs) null else false) else (if (false in rs) false else if (null in rs) null else true) } }
        }
        return when (op.substringBefore('(')) {
            "eq" -> { x -> cmp(x, v)?.let { it == 0 } }
            "neq" -> { x -> cmp(x, v)?.let { it != 0 } }
            "gt" -> { x -> cmp(x, v)?.let { it > 0 } }
            "gte" -> { x -> cmp(x, v)?.let { it >= 0 } }
            "lt" -> { x -> cmp(x, v)?.let { it < 0 } }
            "lte" -> { x -> cmp(x, v)?.let { it <= 0 } }
            "like", "ilike" -> {
                val re = Regex(v.map { c -> if (c == '%' || c == '*') ".*" else if (c == '_') "." else Regex.escape("$c") }.joinToString(""),
                    if (op == "ilike") setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL) else setOf(RegexOption.DOT_MATCHES_ALL))
                ({ x -> x.text?.let { re.matches(it) } })
            }
            "match", "imatch" -> {
                val re = if (op == "imatch") Regex(v, RegexOption.IGNORE_CASE) else Regex(v)
                ({ x -> x.text?.let { re.containsMatchIn(it) } })
            }
            "in" -> { val vs = list(v); { x -> if (x is JsonNull) null else vs.any { cmp(x, it) == 0 } } }
            "is" -> when (v.lowercase()) {
                "null", "unknown" -> { x -> x is JsonNull }
                "true", "false" -> { x -> x.text == v.lowercase() }
                else -> throw pgError(400, "PGRST100", "failed to parse filter (is.$v)")
            }
            "cs", "cd", "ov" -> {
                // Only JSON array values are tested here, so any other stored value gives null,
                // whereas PostgREST also applies cs and cd to jsonb and range columns.
                val want = list(v)
                ({ x ->
                    (x as? JsonArray)?.map { it.text ?: it.toString() }?.let { have ->
                        when (op) { "cs" -> have.containsAll(want); "cd" -> want.containsAll(have); else -> have.any { it in want } }
                    }
                })
            }
            "fts", "plfts", "phfts", "wfts" -> {
                // A row matches when each word of the query occurs as a substring of its
                // lowercased text, unlike PostgREST, which runs Postgres text search with its
                // parsing and stemming.
                val words = v.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }
                ({ x -> x.text?.lowercase()?.let { t -> words.all { it in t } } })
            }
            else -> throw pgError(400, "PGRST100", "failed to parse filter ($op.$v)")
        }
    }

    /** `(a,b,"c,d")` or `{a,b}` -> its items. */
    private fun list(v: String) = split(v.trim().removeSurrounding("(", ")").removeSurrounding("{", "}"))
        .filter { it.isNotEmpty() }.map { it.removeSurrounding("\"") }

    /** Compares a stored value with a filter text, by the stored value's type; null when it is SQL null. */
    fun cmp(x: JsonElement, v: String): Int? {
        val p = x as? JsonPrimitive ?: return x.toString().compareTo(v)
        if (p is JsonNull) return null
        if (!p.isString) {
            p.booleanOrNull?.let { b -> v.toBooleanStrictOrNull()?.let { return b.compareTo(it) } }
            p.doubleOrNull?.let { d -> v.toDoubleOrNull()?.let { return d.compareTo(it) } }
        }
        val a = instant(p.content)
        val b = instant(v)
        return if (a != null && b != null) a.compareTo(b) else p.content.compareTo(v)
    }

    private val dateLike = Regex("^\\d{4}-\\d{2}-\\d{2}([ T].*)?$")

    /** ISO-8601 / Postgres timestamps and dates as instants (UTC when no offset). */
    fun instant(s: String): Instant? {
        if (!dateLike.matches(s)) return null
        val t = s.replace(' ', 'T').let { if (it.length > 10 && Regex("[+-]\\d{2}$").containsMatchIn(it)) "$it:00" else it }
        return runCatching { OffsetDateTime.parse(t).toInstant() }
            .recoverCatching { LocalDateTime.parse(t).toInstant(ZoneOffset.UTC) }
            .recoverCatching { LocalDate.parse(t).atStartOfDay(ZoneOffset.UTC).toInstant() }.getOrNull()
    }
}
