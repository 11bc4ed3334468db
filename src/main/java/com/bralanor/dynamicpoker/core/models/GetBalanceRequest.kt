/*
 * Request body for the GraphQL endpoint, pairing default query text with its variables.
 */
package com.bralanor.dynamicpoker.core.models

import androidx.annotation.Keep

/**
 * The query's leading lines start with #, which GraphQL treats as comments, so only GetBalance
 * runs. It requires joinFee and clientInitiation, takes optional template, channel and tournament
 * ids, and selects totals, the message and promo cash details.
 */
@Keep
data class GetBalanceRequest constructor(
    val query: String = "# query GetLobbyTemplates(\$initiationPoint: Int!, \$firstTime: Boolean!, \$channelId: Int) {\n#   getLobbyTemplates(initiationPoint: \$initiationPoint, firstTime: \$firstTime, channelId: \$channelId) {\n#     templateId\n#     templateName\n#     prizeType\n#     gameType\n#     smallBlind\n#     bigBlind\n#     minBuyIn\n#     maxBuyIn\n#     playerCount\n#     recommended\n#   }\n# }\n\n\nquery GetBalance(\$joinFee: Float!, \$clientInitiation: String!, \$templateId: Int, \$channelId: Int, \$tournamentId: Int) {\n  getBalance(joinFee: \$joinFee, clientInitiation: \$clientInitiation, templateId: \$templateId, channelId: \$channelId, tournamentId: \$tournamentId) {\n    totalBalance\n    userId\n    balanceApplicable\n    message {\n      amount\n      infoMessage\n      infoAction {\n        label\n        exitCode\n      }\n    }\n  promoCashDetails {\n        expiry\n        promoCashApplicable\n        promoCashText\n    }\n  }\n}",
    val variables: Variables
)
