/*
 * Columns to read, plus an optional where clause with its arguments.
 */
package query

class WhereClause(val whereClause: String, val whereArgs: Array<String>)

class QueryParams(val projectionList: Array<String>, val whereClause: WhereClause?)
