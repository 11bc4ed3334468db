/*
 * Reads the device contacts through the contacts provider and returns them as a JSON result. One
 * shared ContactHandler, obtained through getInstance, holds the Context.
 * handleContactFetchRequest checks the read-contacts permission, then runs fetchContacts on the IO
 * dispatcher. fetchContacts scans one cursor over the Data table twice: first to create a Contact
 * for each name row, then to attach phone numbers and email addresses, creating a contact named
 * after the number or address when no name row was seen. It then drops contacts with neither,
 * sorts by lower-cased name, moves names not starting with a letter to the end and serializes the
 * list with Gson, returning the object built by ContactUtil.getJsonObject.
 */
package com.bralanor.pgcontact

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.provider.ContactsContract
import android.util.Log
import com.bralanor.pgcontact.dataModel.Contact
import com.bralanor.pgcontact.dataModel.UserData
import com.bralanor.pgcontact.util.ContactUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.google.gson.Gson
import androidx.core.content.ContextCompat
import org.json.JSONObject
import java.util.Locale
import java.util.TreeMap
import java.util.concurrent.CancellationException
import kotlin.text.Regex

/**
 * The private constructor means instances come only through getInstance, so the Context given on
 * the first call is the one kept for the permission check, resources and the default content
 * resolver.
 */
class ContactHandler private constructor(private val context: Context) {

    private val tag = "ContHandler"

    companion object {
        /**
         * Volatile makes an instance written by one thread visible to others, so the unlocked
         * first read in getInstance can see an instance created elsewhere.
         */
        @Volatile
        private var instance: ContactHandler? = null

        /**
         * Double-checked locking: the outer check skips the lock once an instance exists, and the
         * inner check stops two threads that both saw null from building two instances. The
         * context argument is ignored after the first call.
         */
        fun getInstance( context: Context ): ContactHandler {
            return instance ?: synchronized( this ) {
                instance ?: ContactHandler( context ).also { instance = it }
            }
        }
    }

    /**
     * The permission is checked before any query, so a missing grant gives a PERMISSION_ERROR
     * result rather than an exception from the provider. The query runs on Dispatchers.IO so the
     * caller's thread is not blocked.
     */
    suspend fun handleContactFetchRequest(): JSONObject {
        return try {
            if ( hasContactPermission() ) {
                val contactFetchResult = withContext( Dispatchers.IO ) {
                    fetchContacts()
                }
                contactFetchResult
            } else {
                ContactUtil.getJsonObject( false, null, "PERMISSION_ERROR", "Contact Permission Not Granted" )
            }
        } catch ( e: CancellationException ) {
            // Cancellation is logged and rethrown so the awaiting coroutine still sees it; this
            // catch must stay before the Exception catch, which would otherwise turn it into an
            // UNKNOWN_ERROR result.
            e.printStackTrace()
            Log.d( "${tag}_Exception" , e.toString() )
            throw e
        } catch ( e: Exception ) {
            e.printStackTrace()
            Log.d( "${tag}_Exception" , e.toString() )
            // Any other exception becomes an UNKNOWN_ERROR result carrying the exception message,
            // which may be null.
            ContactUtil.getJsonObject( false, null, "UNKNOWN_ERROR", e.message )
        }
    }

    /**
     * A caller may pass its own ContentResolver; when the argument is null the context's resolver
     * is used.
     */
    fun fetchContacts( contentResolver: ContentResolver? = null ): JSONObject {
        // Declared outside the try so the finally block can close the cursor on every exit after
        // the query.
        var openCursor: Cursor? = null
        try {
            // allContacts and allContactIdList are kept in step: the contact at position i has the
            // id at position i, so indexOf on the id list finds a contact.
            val allContacts: ArrayList<Contact> = ArrayList()
            val allContactIdList: ArrayList<String> = ArrayList()

            // tempNumber keys join contact id and number with a colon, while tempEmail holds bare
            // addresses, so emails are deduplicated across all contacts.
            val tempNumber: ArrayList<String> = ArrayList()
            val tempEmail: ArrayList<String> = ArrayList()

            val cr = contentResolver ?: context.contentResolver

            //Select query
            val projectionFull = arrayOf(
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.MIMETYPE,

                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,

                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.LABEL,

                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.TYPE,
                ContactsContract.CommonDataKinds.Email.LABEL
            )



            // No selection or sort order is given, so every Data row of every kind is read; rows
            // other than name, phone and email are passed over by the MIME type checks below.
            val cur = cr.query(
                ContactsContract.Data.CONTENT_URI,
                projectionFull,
                null,
                null,
                null
            )

            openCursor = cur
            // A null cursor means the provider could not serve the query; it is reported as
            // CONTACT_CONTENTPROVIDER_ERROR.
            if (cur == null) {
                return ContactUtil.getJsonObject( false, null, "CONTACT_CONTENTPROVIDER_ERROR", "Content Provider Error" )
            }

            val contactIdIndex = cur.getColumnIndex( ContactsContract.Data.CONTACT_ID )
            val contactMIMEIndex = cur.getColumnIndex( ContactsContract.Data.MIMETYPE )


            // The name, phone and email columns are only meaningful on rows of their own MIME
            // type, which is why each loop checks MIMETYPE before reading them.
            val contactGNIndex = cur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME )
            val contactFNIndex = cur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME )
            val contactDNIndex = cur.getColumnIndex( ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME )



            val contactNumberIndex = cur.getColumnIndex( ContactsContract.CommonDataKinds.Phone.NUMBER )
            val contactNumberTypeIndex = cur.getColumnIndex( ContactsContract.CommonDataKinds.Phone.TYPE )
            val contactNumberLabelIndex = cur.getColumnIndex( ContactsContract.CommonDataKinds.Phone.LABEL )


            val contactEmailIndex = cur.getColumnIndex( ContactsContract.CommonDataKinds.Email.ADDRESS )
            val contactEmailTypeIndex = cur.getColumnIndex( ContactsContract.CommonDataKinds.Email.TYPE )
            val contactEmailLabelIndex = cur.getColumnIndex( ContactsContract.CommonDataKinds.Email.LABEL )


            // Running id shared by all numbers and emails
            var id = 0
            var contact_name: String?
            var given_name: String?
            var family_name: String?
            Log.i( "length", "${ cur.count }" )

            // First pass, names only. On an empty cursor moveToFirst leaves it after the last row,
            // so neither loop runs and the result is an empty list.
            cur.moveToFirst()
            while ( cur.isAfterLast == false ) {
                if ( cur.getString( contactMIMEIndex ) == ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE ) {

                    val contactIdCur = cur.getString( contactIdIndex )

                    given_name = cur.getString( contactGNIndex )
                    family_name = cur.getString( contactFNIndex )
                    contact_name = cur.getString( contactDNIndex )


                    // A non-empty given name wins over the display name, and the family name is
                    // kept only together with a given name. A row with neither creates no contact,
                    // so its numbers and emails later get a contact named after them.
                    if ( given_name != null && given_name != "" ) {
                        var contact: Contact?
                        contact = Contact()
                        contact.id = contactIdCur
                        contact.name = given_name
                        if ( family_name == null ) {
                            // Do Nothing
                        } else {
                            if ( family_name == "" ) {
                                // Do Nothing
                            } else {
                                contact.lastName = family_name
                            }
                        }
                        allContacts.add( contact )
                        // If several name rows carry the same contact id, each adds an entry, and
                        // later indexOf lookups reach only the first of them.
                        allContactIdList.add( contactIdCur )
                    } else {
                        if ( contact_name == null ) {
                            // Do Nothing
                        }
                        else {
                            if ( contact_name == "" ) {
                                // Do Nothing
                            } else {
                                val contact: Contact
                                contact = Contact()
                                contact.id = contactIdCur
                                contact.name = contact_name
                                allContacts.add( contact )
                                allContactIdList.add( contactIdCur )
                            }
                        }
                    }
                }
                cur.moveToNext()
            }

            // Second pass over the same cursor: numbers and emails are attached only after every
            // name row has been read, so the contact for a name row is in place whatever the row
            // order.
            cur.moveToFirst()
            while ( cur.isAfterLast == false ) {
                if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE == cur.getString( contactMIMEIndex ) ) {
                    val contactIdCur = cur.getString( contactIdIndex )
                    val numbertype = cur.getInt( contactNumberTypeIndex )
                    val labelName = cur.getString( contactNumberLabelIndex )
                    // getTypeLabel turns the numeric type, or the custom label for a custom type,
                    // into display text using the app's resources.
                    val numberLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel( context.getResources(), numbertype, labelName ) as String

                    var phoneNumber: String
                    if ( cur.getString( contactNumberIndex ) != null ) {
                        // All whitespace is removed, so "555 1234" and "5551234" give the same
                        // value and count as duplicates.
                        phoneNumber = cur.getString( contactNumberIndex ).replace( "\\s".toRegex(), "" )
                    } else {
                        phoneNumber = ""
                    }

                    if ( phoneNumber == "" ) {
                        // Do Nothing
                    } else {
                        // tempNumber holds contact id and number, so a number is skipped only
                        // when the same contact already has it.
                        if ( tempNumber.contains( contactIdCur + ":" + phoneNumber ) ) {
                            // Do Nothing
                        } else {
                            tempNumber.add( contactIdCur + ":" + phoneNumber )

                            val number = UserData()
                            // The shared counter advances before the case-insensitive check below,
                            // so a number dropped there still uses an id and the ids can skip
                            // values.
                            number.id = ( ++id ).toString()
                            number.type = numberLabel
                            number.value = phoneNumber

                            if ( allContactIdList.contains( contactIdCur ) ) {
                                val contactIdFinal: Contact = allContacts.get( allContactIdList.indexOf( contactIdCur ) )

                                // Entries go in ordered by case-insensitive comparison of their
                                // values: a new value goes before the first existing value that
                                // sorts after it. If none sorts after it, it is appended through
                                // setNumber instead.
                                if ( contactIdFinal.numbers.size == 0 ) {
                                    contactIdFinal.setNumber( number )
                                } else {
                                    var insertion = false
                                    for ( existing in contactIdFinal.numbers ) {
                                        // In this loop, setting insertion to true means the number
                                        // is already present and will be dropped, not that it was
                                        // inserted.
                                        if ( existing.value!!.equals( number.value!!, true ) ) {
                                            insertion = true
                                            break
                                        }
                                    }
                                    if ( insertion == false ) {
                                        // With existing values 123 and 789 and new value 456: at
                                        // i=0 "123" does not sort after it, at i=1 "789" does, so
                                        // 456 goes in at position 1, giving 123, 456, 789.
                                        for ( i in 0 until contactIdFinal.numbers.size ) {
                                            if ( contactIdFinal.numbers.get( i ).value?.compareTo( number.value!!, true )!! > 0 ) {
                                                contactIdFinal.numbers.add( i, number )
                                                insertion = true
                                                break
                                            }
                                        }
                                        if ( insertion == true ) { }
                                        else contactIdFinal.setNumber( number )
                                    }
                                }
                            } else {
                                // No name row was kept for this contact id, so a contact is
                                // created with the number as its name; later rows with the same id
                                // join it.
                                val contact = Contact()
                                contact.id = contactIdCur
                                contact.name = phoneNumber
                                contact.setNumber( number )
                                allContacts.add( contact )
                                allContactIdList.add( contactIdCur )
                            }
                        }
                    }
                }

                // A row has one MIME type, so at most one of the phone and email blocks acts on
                // any row.
                if ( ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE == cur.getString( contactMIMEIndex ) ) {

                    val emailTypeName = cur.getInt( contactEmailTypeIndex )
                    val emailLabelName = cur.getString( contactEmailLabelIndex )
                    val emailLabelName1 =ContactsContract.CommonDataKinds.Email.getTypeLabel( context.getResources(),
                        emailTypeName, emailLabelName ) as String
                    // contactIdCur here holds the email address read from the address column, and
                    // contactMainIdCur holds the contact id.
                    val contactIdCur = cur.getString( contactEmailIndex )
                    val contactMainIdCur = cur.getString( contactIdIndex )

                    if ( contactIdCur == null ) {
                        // Do Nothing
                    } else {
                        if ( contactIdCur == "" ) {
                            // Do Nothing
                        } else {
                            // An address already used by any contact is skipped. This match is
                            // case-sensitive.
                            if ( tempEmail.contains( contactIdCur ) ) {
                                // Do Nothing
                            } else {
                                // The address is recorded before the contact lookup, so it is
                                // claimed even if the case-insensitive check below drops it for
                                // this contact.
                                tempEmail.add( contactIdCur )
                                val email = UserData()
                                email.id = ( ++id ).toString()
                                email.type = emailLabelName1
                                email.value = contactIdCur




                                if ( allContactIdList.contains( contactMainIdCur ) ) {
                                    val contactIdFinal: Contact = allContacts.get( allContactIdList.indexOf( contactMainIdCur ) )

                                    if ( contactIdFinal.emails.size == 0 ) {
                                        contactIdFinal.setEmail( email )
                                    } else {
                                        var insertion = false
                                        for ( existing in contactIdFinal.emails ) {
                                            if ( existing.value?.equals( email.value!!, true )!! ) {
                                                insertion = true
                                                break
                                            }
                                        }

                                        if ( insertion == false ) {
                                            for ( i in 0 until contactIdFinal.emails.size ) {
                                                if ( contactIdFinal.emails.get( i ).value?.compareTo( email.value!!, true )!! > 0 ) {
                                                    contactIdFinal.emails.add( i, email )
                                                    insertion = true
                                                    break
                                                }
                                            }
                                            if ( insertion == true ) {}
                                            else contactIdFinal.setEmail( email )
                                        }
                                    }
                                } else {
                                    // As with numbers, an address with no name row behind it
                                    // becomes its own contact, named by the address.
                                    val contact = Contact()
                                    contact.id = contactMainIdCur
                                    contact.name = contactIdCur
                                    contact.setEmail( email )
                                    allContacts.add( contact )
                                    allContactIdList.add( contactMainIdCur )
                                }
                            }
                        }
                    }

                }

                cur.moveToNext()
            }

            Log.i("contacts", "before sorting numbers")
            // Closed here once reading ends; the finally block covers the paths that leave early.
            cur.close()

            // Filtering contacts
            val tempAllContacts: ArrayList<Contact> = ArrayList()
            // Contacts with neither a number nor an email are dropped, so a contact known only by
            // its name row never reaches the result.
            allContacts.forEach() {
                if ( it.emails.size > 0 ) {
                    tempAllContacts.add( it )
                }
                else if ( it.numbers.size > 0 ) {
                    tempAllContacts.add( it )
                }
            }

            // Sorting contacts
            val mapContact = HashMap<String,Contact>()
            var index = 0;
            tempAllContacts.forEach() {
                // The name decides the order; the index after it keeps contacts with the same
                // name from overwriting each other in the map.
                mapContact.put( it.name?.lowercase( Locale.ROOT ) + "\u0000" + index, it )
                index++
            }
            // TreeMap orders keys by String comparison. The NUL separator sorts below every other
            // character, so "ann" NUL 3 comes before "anna" NUL 0. Contacts with equal names are
            // ordered by their index compared as text, so 10 comes before 2.
            val sortedMap = TreeMap<String,Contact>(mapContact)
            var sortedContact = ArrayList<Contact>(sortedMap.values)


            // Move leading contacts whose name does not start with a letter to the end
            if ( sortedContact.size > 0 ) {
                val specialContacts = ArrayList<Contact>()
                val iterator = sortedContact.iterator()
                while ( iterator.hasNext() ) {
                    val contact = iterator.next()
                    // Only the first character is tested, lower-cased, against ASCII a to z. The
                    // loop stops at the first name that starts with a letter, so only the run at
                    // the front moves: +15551234, alice, bob becomes alice, bob, +15551234.
                    if ( contact.name?.substring( 0,1 )?.lowercase(Locale.ROOT)?.matches( Regex(".*[a-z].*"))!! ) break;
                    specialContacts.add( contact )
                    iterator.remove()
                }
                // If no name starts with a letter, every contact is removed and re-added in the
                // same order.
                sortedContact.addAll( specialContacts )
            }

            val response: JSONObject
            // Gson serializes the list and the JSON text is passed on as a string; an empty list
            // is sent as the literal "[]".
            if ( sortedContact.size > 0 ) {
                val gson = Gson()
                val result = gson.toJson( sortedContact )
                Log.i("json", "${ result.length }")
                response = ContactUtil.getJsonObject( true, result, null, null )
            } else {
                response = ContactUtil.getJsonObject( true, "[]", null, null )
            }
            return response

        } catch ( exception: IndexOutOfBoundsException ) {
            // An index error while reading the cursor or the lists gets its own
            // CONTACT_INDEXOUTOFBOUND_ERROR code; every other exception becomes UNKNOWN_ERROR.
            Log.d( "${tag}_Exception", exception.toString() )
            return ContactUtil.getJsonObject( false, null, "CONTACT_INDEXOUTOFBOUND_ERROR", exception.message )
        } catch ( e: Exception ) {
            Log.d( "${tag}_Exception" , e.toString() )
            return ContactUtil.getJsonObject( false, null, "UNKNOWN_ERROR", e.message )
        } finally {
            // Runs on every exit, including the exceptions above, so the cursor is closed even
            // when a loop fails; openCursor is still null if the query threw, and then nothing is
            // closed.
            openCursor?.close()
        }
    }

    /**
     * True only while READ_CONTACTS is granted to the app. It is checked again on each request, so
     * a grant revoked later is noticed.
     */
    private fun hasContactPermission(): Boolean =
        if ( ContextCompat.checkSelfPermission( context,
                                                      Manifest.permission.READ_CONTACTS ) != PackageManager.PERMISSION_GRANTED ) {
            false
        } else {
            true
        }


}
