// A replacement of Supabase's Postgres database for the app's tests and start, in memory: rows as JSON objects,
// per-table schemas (primary key, unique constraints, defaults, owner column, foreign keys checked on write and
// cascading on delete), all-or-nothing transactions, and the change feed that Realtime sends out.
package com.torrador.stubs

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

class ForeignKey(
    val name: String, val table: String, val column: String,
    val refTable: String, val refColumn: String, val setNull: Boolean,
)

/** What the server knows of a table; tables not declared get an `id` uuid key and `created_at`. */
class TableSchema(val name: String) {
    var primaryKey = listOf("id")
        private set
    val uniques = LinkedHashMap<String, List<String>>()
    val defaults = LinkedHashMap<String, (uid: String?) -> JsonElement>()
    /** Columns holding the owning user: default auth.uid(), and the account's deletion removes the row. */
    val owners = mutableListOf<String>()
    /** Columns set to now() on every update (like an updated_at trigger). */
    val touched = mutableListOf<String>()

    init {
        defaultBy("id") { j(uuid()) }
        defaultBy("created_at") { j(now()) }
    }

    fun key(vararg cols: String) {
        primaryKey = cols.toList()
        if ("id" !in cols) defaults.remove("id")
    }

    fun unique(vararg cols: String, name: String = "${this.name}_${cols.joinToString("_")}_key") {
        uniques[name] = cols.toList()
    }

    fun default(col: String, value: Any?) = defaultBy(col) { j(value) }
    fun defaultBy(col: String, f: (uid: String?) -> JsonElement) { defaults[col] = f }
    fun owner(col: String) { owners += col; defaultBy(col) { j(it) } }
    fun touch(col: String) { touched += col; defaultBy(col) { j(now()) } }

    /** Foreign key [column] -> [refTable].[refColumn]; on delete of the parent: cascade, or set null. */
    fun fk(column: String, refTable: String, name: String = "${this.name}_${column}_fkey", refColumn: String = "id", setNull: Boolean = false) {
        Db.fks.removeAll { it.name == name }
        Db.fks += ForeignKey(name, this.name, column, refTable, refColumn, setNull)
    }

    val constraints get() = listOf("${name}_pkey" to primaryKey) + uniques.toList()
}

object Db {
    val lock = Any()
    val schemas = HashMap<String, TableSchema>()
    val fks = mutableListOf<ForeignKey>()
    private var tables = HashMap<String, MutableList<JsonObject>>()
    private val pending = mutableListOf<Change>()
    private var depth = 0

    /** A committed row change: type INSERT / UPDATE / DELETE. */
    class Change(val table: String, val type: String, val record: JsonObject?, val old: JsonObject?)

    /** Receives each transaction's changes after it commits. */
    var onCommit: (List<Change>) -> Unit = {}

    fun schema(t: String) = synchronized(lock) { schemas.getOrPut(t) { TableSchema(t) } }
    fun rows(t: String): List<JsonObject> = synchronized(lock) { tables[t]?.toList() ?: emptyList() }
    fun clear() = synchronized(lock) { tables.clear() }
    private fun table(t: String) = tables.getOrPut(t) { mutableListOf() }

    /** Runs [block] atomically: an exception undoes every write made in it; changes go out after commit. */
    fun <T> tx(block: () -> T): T {
        var changes = emptyList<Change>()
        val result = synchronized(lock) {
            val top = depth == 0
            val snapshot = if (top) tables.mapValuesTo(HashMap()) { it.value.toMutableList() } else null
            depth++
            try {
                block().also { if (top) { changes = pending.toList(); pending.clear() } }
            } catch (e: Throwable) {
                if (snapshot != null) { tables = snapshot; pending.clear() }
                throw e
            } finally {
                depth--
            }
        }
        if (changes.isNotEmpty()) onCommit(changes)
        return result
    }

    /**
     * Inserts [input] as the user [uid]. [columns] (PostgREST's `columns`) limits the keys taken; listed but absent
     * ones become null unless [missingDefault]. With [conflict] columns a colliding row is merged (or, with
     * [ignore], left alone and null returned). Returns the stored row.
     */
    fun insert(
        t: String, input: JsonObject, uid: String?, columns: Collection<String>? = null,
        missingDefault: Boolean = true, conflict: List<String>? = null, ignore: Boolean = false,
    ): JsonObject? = tx {
        val s = schema(t)
        val given = if (columns == null) input else JsonObject(input.filterKeys { it in columns })
        val row = LinkedHashMap<String, JsonElement>()
        columns?.forEach { row[it] = JsonNull }
        row.putAll(given)
        s.defaults.forEach { (c, f) ->
            if (c !in given && (columns == null || c !in columns || missingDefault)) row[c] = f(uid)
        }
        val rows = table(t)
        val hit = conflict?.let { cols -> rows.indexOfFirst { r -> cols.all { row[it].text != null && r[it].text == row[it].text } } } ?: -1
        if (hit >= 0) {
            if (ignore) return@tx null
            val old = rows[hit]
            val merged = JsonObject(old + given + s.touched.filter { it !in given }.associateWith { j(now()) })
            rows[hit] = merged
            check(t, merged)
            pending += Change(t, "UPDATE", merged, old)
            return@tx merged
        }
        val new = JsonObject(row)
        rows += new
        check(t, new)
        pending += Change(t, "INSERT", new, null)
        new
    }

    /** Applies [patch] to the rows matching [where]; returns the new rows. */
    fun update(t: String, patch: JsonObject, where: (JsonObject) -> Boolean): List<JsonObject> = tx {
        val s = schema(t)
        val rows = table(t)
        val out = mutableListOf<JsonObject>()
        for (i in rows.indices) {
            val old = rows[i]
            if (!where(old)) continue
            val new = JsonObject(old + patch + s.touched.filter { it !in patch }.associateWith { j(now()) })
            rows[i] = new
            check(t, new)
            pending += Change(t, "UPDATE", new, old)
            out += new
        }
        out
    }

    /** Deletes the rows matching [where], then cascades (or sets null) along the foreign keys into them. */
    fun delete(t: String, where: (JsonObject) -> Boolean): List<JsonObject> = tx {
        val rows = table(t)
        val gone = rows.filter(where)
        if (gone.isNotEmpty()) {
            rows.removeAll { r -> gone.any { it === r } }
            gone.forEach { pending += Change(t, "DELETE", null, it) }
            for (fk in fks.filter { it.refTable == t }) {
                val keys = gone.mapNotNull { it[fk.refColumn].text }.toSet()
                val refers = { r: JsonObject -> r[fk.column].text in keys }
                if (fk.setNull) update(fk.table, obj(fk.column to null), refers) else delete(fk.table, refers)
            }
        }
        gone
    }

    /** Checks [row] (already in its table) against the key, the unique constraints and the foreign keys. */
    private fun check(t: String, row: JsonObject) {
        val s = schema(t)
        for (c in s.primaryKey) if (row[c].text == null)
            throw pgError(400, "23502", "null value in column \"$c\" of relation \"$t\" violates not-null constraint")
        for ((name, cols) in s.constraints) {
            val key = cols.map { row[it].text }
            if (key.any { it == null }) continue
            if (table(t).any { it !== row && cols.map { c -> it[c].text } == key })
                throw pgError(409, "23505", "duplicate key value violates unique constraint \"$name\"",
                    "Key (${cols.joinToString(", ")})=(${key.joinToString(", ")}) already exists.")
        }
        for (fk in fks) if (fk.table == t) {
            val v = row[fk.column].text ?: continue
            if (table(fk.refTable).none { it[fk.refColumn].text == v })
                throw pgError(409, "23503", "insert or update on table \"$t\" violates foreign key constraint \"${fk.name}\"",
                    "Key (${fk.column})=($v) is not present in table \"${fk.refTable}\".")
        }
    }
}
