/*
 * Copies server-supplied JSON arrays of contacts, messages, services, service appointment requests
 * and receipts into the local ORMLite database, and reads services and requests back for display.
 * Each import parses its array, opens a new DbHelper on the application singleton and looks up
 * rows by the server id before inserting; appointments and receipts are also updated in place. The
 * message, service, appointment and receipt imports then post a local refresh command through the
 * communication manager in a finally block, so listeners are told to reload even when parsing
 * stops partway. Services are replaced as a whole: all services, work hours and sub types are
 * deleted before the payload is rebuilt. GetServiceRequests joins stored requests with their
 * services and sub types to build display titles.
 */
package com.belneria.spad.spadmobile.Managers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belneria.spad.spadmobile.Command;
import com.belneria.spad.spadmobile.Database.Contact;
import com.belneria.spad.spadmobile.Database.DbHelper;
import com.belneria.spad.spadmobile.Database.Message;
import com.belneria.spad.spadmobile.Database.Service;
import com.belneria.spad.spadmobile.Database.ServiceAppointmentRequest;
import com.belneria.spad.spadmobile.Database.ServiceReceipt;
import com.belneria.spad.spadmobile.Database.ServiceSubType;
import com.belneria.spad.spadmobile.Database.ServiceWorkHour;
import com.belneria.spad.spadmobile.DateTimeUtils;
import com.belneria.spad.spadmobile.SPadMobile;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Bu s覺n覺f hizmetler ve mesajlaser覺 yonetmek icin
 * kullan覺lir.
 *
 */
public class ConciergeManager {


    /**
     * Insert-only import with no refresh notification. Each element must be an object with an int
     * ContactId and a string FullName.
     */
    public static void ImportContacts(String contacts){
        try {
            JSONArray obj=new JSONArray(contacts);
            DbHelper dbHelper =new DbHelper(SPadMobile.getInstance());
            RuntimeExceptionDao<Contact,Integer> cDao=dbHelper.getContactRuntimeDao();
            for (int i=0;i<obj.length();i++){
                JSONObject contactObject=(JSONObject)obj.get(i);
                if (contactObject ==null) continue;

                QueryBuilder<Contact, Integer> qb = cDao.queryBuilder();
                // The count on contactId decides whether to insert. A stored contact keeps its old
                // name even if FullName has changed. A ContactId repeated within one payload is
                // inserted only the first time, because the first copy is already stored when the
                // second is counted.
                qb.where().eq("contactId",contactObject.getInt("ContactId"));
                long cnt =qb.countOf();
                if (cnt==0){
                    Contact contact=new Contact();
                    contact.setContactId(contactObject.getInt("ContactId"));
                    contact.setFullname(contactObject.getString("FullName"));
                    cDao.create(contact);
                }
            }
        }
        catch (JSONException je){
            // A malformed array or a failing count ends the whole loop. Contacts created before
            // the failure stay stored.
            je.printStackTrace();
        }
        catch (SQLException ex){
            ex.printStackTrace();
        }

    }

    /**
     * Returns true when at least one newly inserted message is incoming. If an exception ends the
     * loop, the result covers only the items handled before it.
     */
    public static boolean ImportMessages(String messages){
        boolean commingNewMessage=false;

        try {
            JSONArray messagesObj=new JSONArray(messages);
            DbHelper dbHelper =new DbHelper(SPadMobile.getInstance());
            RuntimeExceptionDao<Message,Integer> mDao=dbHelper.getMessageRuntimeDao();
            for (int i=0;i<messagesObj.length();i++){
                JSONObject messageObject=(JSONObject)messagesObj.get(i);
                if (messageObject ==null){
                    QueryBuilder<Message, Integer> qb = mDao.queryBuilder();
                    qb.where().eq("messageid",messageObject.getInt("Id"));
                    Message message=qb.queryForFirst();
                    if (message!=null){
                        message.setHeader(messageObject.getString("Header"));
                        message.setDetail(messageObject.getString("Detail"));
                        mDao.update(message);
                    }
                    continue;
                }

                QueryBuilder<Message, Integer> qb = mDao.queryBuilder();
                // The Id is matched against the stored messageId. An Id that is already present is
                // skipped, so this branch never changes a stored message.
                qb.where().eq("messageId",messageObject.getInt("Id"));
                long cnt =qb.countOf();
                // Every key read in this block except Receiver and Sender is required. A missing
                // one throws JSONException, which ends the loop for all later items.
                if (cnt==0){
                    Message message=new Message();
                    message.setMessageId(messageObject.getInt("Id"));
                    message.setOutBox(messageObject.getBoolean("isOutbox"));
                    message.setStatus(messageObject.getInt("Status"));
                    message.setHeader(messageObject.getString("Header"));
                    message.setDetail(messageObject.getString("Detail"));
                    message.setReceiverId(messageObject.getInt("ReceiverId"));
                    message.setSenderId(messageObject.getInt("SenderId"));
                    if (messageObject.has("Receiver")) {
                        message.setReceiver(messageObject.getString("Receiver"));
                    }

                    if (messageObject.has("Sender")) {
                        message.setReceiver(messageObject.getString("Sender"));
                    }

                    message.setDate(messageObject.getString("Date"));
                    message.setMessageId(messageObject.getInt("Id"));
                    // The flag is set before create. For example, a payload with one new outbox
                    // message and one new incoming message returns true. The same payload sent a
                    // second time returns false, because both ids are then already stored.
                    if (!message.isOutBox()){
                        commingNewMessage=true;
                    }
                    mDao.create(message);
                }
            }
        }
        catch (JSONException je){
            je.printStackTrace();
        }
        catch (SQLException ex){
            ex.printStackTrace();
        }
        finally {
            // This block runs whether or not parsing succeeded. It builds a non-cloud message
            // addressed from and to "this", whose MessagesRefresh command asks listeners to reload
            // the message list.
            com.belneria.spad.spadmobile.Message message=new com.belneria.spad.spadmobile.Message();
            message.setCloud(false);
            message.setFrom("this");
            message.setTo("this");
            message.setId("MessagesRefresh");

            Command command=new Command();
            command.setCommand("MessagesRefresh");
            command.setValue("-");
            message.setCommand(command);

            // The notification is fed into MessageReceived as if it had arrived, stamped with the
            // current time. Because it sits in finally, it also runs when an exception escapes the
            // method.
            SPadMobile.getInstance().getCommunicationManager().MessageReceived("this", message.getJSON().toString(), DateTimeUtils.getDateTime(new Date()));
        }
        return commingNewMessage;
    }



    /**
     * Unlike the catch-all per-item handler, the declared SQLException can only escape from steps
     * outside the loop body, such as the three delete calls. The refresh is still sent in that
     * case.
     */
    public static void ImportServices(String services) throws SQLException {
        try {
            JSONArray serviceObj=new JSONArray(services);
            DbHelper dbHelper =new DbHelper(SPadMobile.getInstance());
            RuntimeExceptionDao<Service,Integer> sDao = dbHelper.getServiceRuntimeDao();

            // Clearing all three tables first makes this a full replacement: a service missing
            // from the payload disappears along with its work hours and sub types. If the JSON
            // text cannot be parsed, the array constructor throws before this point and nothing is
            // deleted.
            dbHelper.deleteAllServices();
            dbHelper.deleteAllServiceWorkHours();
            dbHelper.deleteAllServiceSubTypes();

            for (int i=0;i<serviceObj.length();i++){
                // A failing item is logged and skipped, and later items are still imported. A
                // failure after sDao.create leaves that service stored with only the work hours or
                // sub types written before the error.
                try {
                    JSONObject serviceObject = (JSONObject) serviceObj.get(i);
                    if (serviceObject == null) continue;

                    QueryBuilder<Service, Integer> qb = sDao.queryBuilder();
                    qb.where().eq("serviceid", serviceObject.getInt("ServiceId"));
                    long cnt = qb.countOf();
                    // The table was emptied above, so this count only sees services inserted
                    // earlier in this same payload. A repeated ServiceId therefore keeps its first
                    // occurrence, together with that occurrence's work hours and sub types.
                    if (cnt == 0) {
                        Service service = new Service();
                        service.setServiceid(serviceObject.getInt("ServiceId"));
                        service.setTitle(serviceObject.getString("Title"));
                        service.setType(serviceObject.getString("Type"));
                        service.setTypeId(serviceObject.getInt("TypeId"));
                        service.setUnit(serviceObject.getString("Unit"));
                        service.setUnitId(serviceObject.getInt("UnitId"));
                        service.setAppointmentRequired(serviceObject.getBoolean("isAppointmentRequired"));
                        service.setPaymentRequired(serviceObject.getBoolean("isPaymentRequired"));
                        service.setUnitId(serviceObject.getInt("UnitId"));
                        try {
                            if (serviceObject.has("Image")) {
                                // Decoding has its own handler, so an invalid Base64 string only
                                // drops the image and the service is still saved.
                                byte[] image = Base64.decode(serviceObject.getString("Image"), Base64.DEFAULT);
                                service.setImage(image);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        if (serviceObject.has("Url")) {
                            service.setUrl(serviceObject.getString("Url"));
                        }
                        // The service is created before its work hours and sub types. Those child
                        // rows store service.getId(), read after this call, rather than the server
                        // ServiceId.
                        sDao.create(service);

                        if (serviceObject.has("WorkHours")) {

                            RuntimeExceptionDao<ServiceWorkHour, Integer> wDao = dbHelper.getServiceWorkHourRuntimeDao();
                            // If WorkHours is present but is not an array, getJSONArray throws.
                            // The per-item handler then skips the rest of this service after it
                            // has already been created.
                            JSONArray workHours = serviceObject.getJSONArray("WorkHours");
                            if (workHours != null) {
                                for (int w = 0; w < workHours.length(); w++) {
                                    JSONObject workHour = (JSONObject) workHours.get(w);
                                    if (workHour != null) {
                                        ServiceWorkHour workHourObj = new ServiceWorkHour();
                                        workHourObj.setServiceid(service.getId());
                                        // The server's work-hour Id is kept as OltpId. Hours,
                                        // minutes and WeekDay are copied as ints with no range
                                        // check.
                                        workHourObj.setOltpId(workHour.getInt("Id"));
                                        workHourObj.setStartHour(workHour.getInt("StartHour"));
                                        workHourObj.setStartMinute(workHour.getInt("StartMinute"));
                                        workHourObj.setEndHour(workHour.getInt("EndHour"));
                                        workHourObj.setEndMinute(workHour.getInt("EndMinute"));
                                        workHourObj.setWeekDay(workHour.getInt("WeekDay"));
                                        wDao.create(workHourObj);
                                    }
                                }
                            }
                        }
                        if (serviceObject.has("SubTypes")) {

                            RuntimeExceptionDao<ServiceSubType, Integer> stDao = dbHelper.getServiceSubTypeRuntimeDao();
                            JSONArray subTypes = serviceObject.getJSONArray("SubTypes");
                            if (subTypes != null) {
                                for (int w = 0; w < subTypes.length(); w++) {
                                    JSONObject subType = (JSONObject) subTypes.get(w);
                                    if (subType != null) {
                                        ServiceSubType subTypeObj = new ServiceSubType();
                                        subTypeObj.setServiceid(service.getId());
                                        // OltpId is the value GetServiceRequests later matches
                                        // against a request's SubTypeId when it builds a display
                                        // title.
                                        subTypeObj.setOltpId(subType.getInt("OltpId"));
                                        subTypeObj.setTitle(subType.getString("Title"));
                                        stDao.create(subTypeObj);
                                    }
                                }
                            }
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

        }
        catch (JSONException je){
            je.printStackTrace();
        }
        finally {
            // This sends a ServicesRefresh notification in the same way as the message import. It
            // runs even when the deletes or parsing failed, so listeners may reload a partly
            // rebuilt catalog.
            com.belneria.spad.spadmobile.Message message=new com.belneria.spad.spadmobile.Message();
            message.setCloud(false);
            message.setFrom("this");
            message.setTo("this");
            message.setId("ServicesRefresh");

            Command command=new Command();
            command.setCommand("ServicesRefresh");
            command.setValue("-");
            message.setCommand(command);

            SPadMobile.getInstance().getCommunicationManager().MessageReceived("this", message.getJSON().toString(), DateTimeUtils.getDateTime(new Date()));

        }
    }

    /**
     * Inserts requests with a new Id and updates existing ones unless they are in the frozen
     * status. Each item is isolated by its own handler, and a ServiceAppointmentsRefresh
     * notification follows in every case.
     */
    public static void ImportServiceAppointments(String serviceAppointments) throws SQLException {
        try {
            JSONArray serviceAppointmentsObject=new JSONArray(serviceAppointments);
            DbHelper dbHelper =new DbHelper(SPadMobile.getInstance());
            RuntimeExceptionDao<ServiceAppointmentRequest,Integer> sDao=dbHelper.getServiceAppointmentRequestRuntimeDao();
            for (int i=0;i<serviceAppointmentsObject.length();i++){
                try {
                    JSONObject serviceAppointmentObject = (JSONObject) serviceAppointmentsObject.get(i);
                    if (serviceAppointmentObject == null) continue;

                    QueryBuilder<ServiceAppointmentRequest, Integer> qb = sDao.queryBuilder();
                    // The server Id is stored as serviceAppointmentRequestid and used as the match
                    // key in both branches.
                    qb.where().eq("serviceAppointmentRequestid", serviceAppointmentObject.getInt("Id"));
                    long cnt = qb.countOf();
                    if (cnt == 0) {
                        ServiceAppointmentRequest serviceAppointmentRequest = new ServiceAppointmentRequest();
                        serviceAppointmentRequest.setServiceAppointmentRequestid(serviceAppointmentObject.getInt("Id"));
                        serviceAppointmentRequest.setServiceid(serviceAppointmentObject.getInt("ServiceId"));
                        serviceAppointmentRequest.setTitle(serviceAppointmentObject.getString("Title"));
                        serviceAppointmentRequest.setSubTypeId(serviceAppointmentObject.getInt("SubTypeId"));
                        serviceAppointmentRequest.setAmount(serviceAppointmentObject.getInt("Amount"));
                        serviceAppointmentRequest.setDescription(serviceAppointmentObject.getString("Description"));
                        // DescriptionAnswer and Price are optional. On insert an absent key leaves
                        // the field unset; on update below, an absent key keeps the stored value
                        // instead of clearing it.
                        if (serviceAppointmentObject.has("DescriptionAnswer")) {
                            serviceAppointmentRequest.setDescriptionAnswer(serviceAppointmentObject.getString("DescriptionAnswer"));
                        }
                        serviceAppointmentRequest.setStartDate(serviceAppointmentObject.getString("StartDate"));
                        serviceAppointmentRequest.setEndDate(serviceAppointmentObject.getString("EndDate"));
                        serviceAppointmentRequest.setRequestDate(serviceAppointmentObject.getString("RequestDate"));
                        if (serviceAppointmentObject.has("Price")) {
                            serviceAppointmentRequest.setPrice(serviceAppointmentObject.getString("Price"));
                        }
                        serviceAppointmentRequest.setStatus(serviceAppointmentObject.getString("Status"));

                        sDao.create(serviceAppointmentRequest);
                    }
                    else
                    {
                        // The same Id is queried again to load the entity, because the count above
                        // only showed that a row exists.
                        ServiceAppointmentRequest request=sDao.queryBuilder().where().eq("serviceAppointmentRequestid",serviceAppointmentObject.getInt("Id")).queryForFirst();
                        if (request!=null){
                            // requests with status 4 are no longer updated
                            if (request.getStatusId()!=4){
                                // Every required key is read again here. One missing key throws
                                // before update, so the stored row stays unchanged and the item is
                                // skipped.
                                request.setServiceid(serviceAppointmentObject.getInt("ServiceId"));
                                request.setTitle(serviceAppointmentObject.getString("Title"));
                                request.setSubTypeId(serviceAppointmentObject.getInt("SubTypeId"));
                                request.setAmount(serviceAppointmentObject.getInt("Amount"));
                                request.setDescription(serviceAppointmentObject.getString("Description"));
                                if (serviceAppointmentObject.has("DescriptionAnswer")) {
                                    request.setDescriptionAnswer(serviceAppointmentObject.getString("DescriptionAnswer"));
                                }
                                request.setStartDate(serviceAppointmentObject.getString("StartDate"));
                                request.setEndDate(serviceAppointmentObject.getString("EndDate"));
                                request.setRequestDate(serviceAppointmentObject.getString("RequestDate"));
                                if (serviceAppointmentObject.has("Price")) {
                                    request.setPrice(serviceAppointmentObject.getString("Price"));
                                }
                                request.setStatus(serviceAppointmentObject.getString("Status"));
                                sDao.update(request);
                            }
                        }
                    }
                }catch (Exception ex){
                    // Only this item is lost; the loop continues with the next request.
                    ex.printStackTrace();
                }
            }
        }
        catch (JSONException je){
            je.printStackTrace();
        }
        finally {
            com.belneria.spad.spadmobile.Message message=new com.belneria.spad.spadmobile.Message();
            message.setCloud(false);
            message.setFrom("this");
            message.setTo("this");
            message.setId("ServiceAppointmentsRefresh");

            Command command=new Command();
            command.setCommand("ServiceAppointmentsRefresh");
            command.setValue("-");
            message.setCommand(command);

            // A ServiceAppointmentsRefresh notification is sent even if the array could not be
            // parsed at all.
            SPadMobile.getInstance().getCommunicationManager().MessageReceived("this", message.getJSON().toString(), DateTimeUtils.getDateTime(new Date()));

        }
    }


    /**
     * Receipts have no frozen status, so a stored receipt is always rewritten from the payload.
     * Service, Id, Description, Date, Price and State are all required.
     */
    public static void ImportServiceReceipts(String receipts) throws SQLException {
        try {
            JSONArray receiptArray=new JSONArray(receipts);
            DbHelper dbHelper = new DbHelper(SPadMobile.getInstance());
            RuntimeExceptionDao<ServiceReceipt,Integer> sDao=dbHelper.getServiceReceiptRuntimeDao();
            for (int i=0;i<receiptArray.length();i++){
                try{
                    JSONObject receiptObj=(JSONObject)receiptArray.get(i);
                    if (receiptObj==null) continue;

                    QueryBuilder<ServiceReceipt, Integer> qb = sDao.queryBuilder();
                    // The Id is matched on serviceReceiptId; the same key is used for the reload
                    // in the update branch.
                    qb.where().eq("serviceReceiptId", receiptObj.getInt("Id"));
                    long cnt = qb.countOf();
                    // Receipts use the same insert-or-update by Id, but every field is always
                    // overwritten. The payload's Date is stored as the payment deadline (column date).
                    if (cnt==0){
                        ServiceReceipt receipt=new ServiceReceipt();
                        receipt.setService(receiptObj.getString("Service"));
                        receipt.setServiceReceiptId(receiptObj.getInt("Id"));
                        receipt.setDescription(receiptObj.getString("Description"));
                        receipt.setPaymentDeadline(receiptObj.getString("Date"));
                        receipt.setPrice(receiptObj.getString("Price"));
                        receipt.setState(receiptObj.getString("State"));
                        sDao.create(receipt);
                    }
                    else{
                        // The matching receipt is reloaded by Id so the existing row is updated
                        // instead of a second one being created.
                        ServiceReceipt receipt=sDao.queryBuilder().where().eq("serviceReceiptId",receiptObj.getInt("Id")).queryForFirst();
                        if (receipt!=null){
                            receipt.setService(receiptObj.getString("Service"));
                            receipt.setServiceReceiptId(receiptObj.getInt("Id"));
                            receipt.setDescription(receiptObj.getString("Description"));
                            receipt.setPaymentDeadline(receiptObj.getString("Date"));
                            receipt.setPrice(receiptObj.getString("Price"));
                            receipt.setState(receiptObj.getString("State"));
                            sDao.update(receipt);
                        }
                    }
                }catch (Exception ex){
                    // A missing key or a failed query skips only this receipt.
                    ex.printStackTrace();
                }
            }
        }
        catch (JSONException je){
            je.printStackTrace();
        }
        finally {
            com.belneria.spad.spadmobile.Message message=new com.belneria.spad.spadmobile.Message();
            message.setCloud(false);
            message.setFrom("this");
            message.setTo("this");
            message.setId("ServiceReceiptsRefresh");

            Command command=new Command();
            command.setCommand("ServiceReceiptsRefresh");
            command.setValue("-");
            message.setCommand(command);

            // A ServiceReceiptsRefresh notification is sent after every call, including calls
            // whose array failed to parse.
            SPadMobile.getInstance().getCommunicationManager().MessageReceived("this", message.getJSON().toString(), DateTimeUtils.getDateTime(new Date()));

        }
    }


    /**
     * Looks up one service by its server id. It returns null when no row matches, and the new
     * empty Service below when the lookup throws before assigning a result.
     */
    public static Service GetService(int serviceId) {
        Service response = new Service();

        try {
            Context context = SPadMobile.getInstance().getApplicationContext();
            DbHelper dbHelper = new DbHelper(context);
            RuntimeExceptionDao<Service, Integer> sDao = dbHelper.getServiceRuntimeDao();
            // queryForFirst returns the first row with this serviceid, or null when there is none.
            response = sDao.queryBuilder().where().eq("serviceid",serviceId).queryForFirst();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return response;
    }

    /**
     * Returns requests whose StatusId is not 4, newest requestDate first, each with its service
     * attached and its title rebuilt for display; a request whose service is no longer in the
     * catalog gets an empty service and keeps its own title. If the query fails the list is empty.
     * If a later step fails, requests already processed keep their new titles.
     */
    public static List<ServiceAppointmentRequest> GetServiceRequests() {
        // If the query throws, this empty list is returned. If a later step throws, the list
        // already returned by the query is kept.
        List<ServiceAppointmentRequest> response = new ArrayList<ServiceAppointmentRequest>();

        try {
            Context context = SPadMobile.getInstance().getApplicationContext();

            DbHelper dbHelper = new DbHelper(context);
            RuntimeExceptionDao<ServiceAppointmentRequest, Integer> sDao = dbHelper.getServiceAppointmentRequestRuntimeDao();

            // Sorted newest first by the stored requestDate value, with rows whose StatusId is 4
            // left out.
            response = sDao.queryBuilder().orderBy("requestDate", false).where().ne("StatusId",4).query();
            for (ServiceAppointmentRequest request : response) {
                // Each request makes its own GetService call, which opens another DbHelper and
                // runs one query per request.
                Service service=GetService(request.getServiceid());
                // With no matching service, the request gets an empty Service and keeps the title
                // it was stored with.
                if (service==null){
                    request.setService(new Service());
                    continue;
                }
                if (service.getImage()!=null){
                    // The stored image bytes are decoded into a bitmap on every call; nothing here
                    // caches the result.
                    service.setImageBitmap(BitmapFactory.decodeByteArray(service.getImage(), 0, service.getImage().length));
                }
                request.setService(service);

                // This is the default title. For a service titled Massage, an amount of 2 and a
                // unit of hour, it gives "Massage (2 hour)".
                request.setTitle(service.getTitle()+" ("+request.getAmount()+" "+request.getService().getUnit()+")");

                // Only positive sub type ids are looked up; zero or negative ids keep the default
                // title.
                if (request.getSubTypeId()!=0 && request.getSubTypeId()>0){
                    String title=service.getTitle();
                    // The sub type is matched by the OltpId stored during ImportServices, not by
                    // its local row id.
                    ServiceSubType st=dbHelper.getServiceSubTypeRuntimeDao().queryBuilder().where().eq("oltpid", request.getSubTypeId()).queryForFirst();
                    if (st!=null)
                        title=title+" - "+st.getTitle();
                    // With sub type Deep, the example becomes "Massage - Deep (2 hour)". If no sub
                    // type matches, the title equals the default one.
                    request.setTitle(title+" ("+request.getAmount()+" "+request.getService().getUnit()+")");
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // The rebuilt titles and attached services exist only on these objects; this method issues
        // no update, so the stored rows keep their imported titles.
        return response;
    }








}
