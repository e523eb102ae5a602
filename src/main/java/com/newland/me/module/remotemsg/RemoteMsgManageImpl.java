/*
 * Exchanges remote messages with the device as TLV byte packages. pushRemoteMsg packs the
 * annotated String fields of a RemoteMsg into TLV and sends them in a push command.
 * responseRemoteMsg encodes the requested tags, sends a get command and uses reflection to fill a
 * new RemoteMsg from the TLV reply. Packing reads RMsgDeclareField annotations on RemoteMsg, while
 * unpacking maps tags through DeclareField annotations on the target class's declared fields.
 */
package com.newland.me.module.remotemsg;

import com.newland.me.cmd.remotemsg.GetRemoteMsgCommand;
import com.newland.me.cmd.remotemsg.PushRemoteMsgCommand;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.healthmanage.AbstractTlvPackage;
import com.newland.mtype.module.common.healthmanage.BeanUtils;
import com.newland.mtype.module.common.healthmanage.DeclareField;
import com.newland.mtype.module.common.remotemsg.RMsgDeclareField;
import com.newland.mtype.module.common.remotemsg.RemoteMsg;
import com.newland.mtype.module.common.remotemsg.RemoteMsgManage;
import com.newland.mtype.tlv.TLVMsg;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractDeviceModule;
import com.newland.mtypex.DeviceContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RemoteMsgManageImpl extends AbstractDeviceModule implements RemoteMsgManage {
    private DeviceLogger logger = DeviceLoggerFactory.getLogger(RemoteMsgManageImpl.class);

    /**
     * 构造器
     *
     * @param deviceManager 设备管理器上下文对象
     */
    public RemoteMsgManageImpl(DeviceContext deviceManager) {
        super(deviceManager);
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_REMOTEMSGMANAGE;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public void pushRemoteMsg(RemoteMsg remoteMsg) {
        // Packing runs first, so an invalid field fails before any command is sent.
        byte[] tLVPackage = packRemoteMsg(remoteMsg);
        PushRemoteMsgCommand pushParam = new PushRemoteMsgCommand(
                tLVPackage);
        invoke(pushParam);
    }

    @Override
    public RemoteMsg responseRemoteMsg(Set<Integer> tags) {
        byte[] tagList = encodeTags(tags);
        GetRemoteMsgCommand requestMsg = new GetRemoteMsgCommand(
                tagList);
        GetRemoteMsgCommand.RemoteMsgResponse responseMsg = (GetRemoteMsgCommand.RemoteMsgResponse) invoke(requestMsg);
        byte[] data = responseMsg.getData();
        // The reply bytes fill a fresh RemoteMsg; tags in the reply with no matching field are
        // ignored.
        return (RemoteMsg) unpackTlv(data, RemoteMsg.class);
    }


    /**
     * 编码要获取的TAG
     */
    static byte[] encodeTags(Set<Integer> tags) {
        // Concatenates each tag's intToBytes form in the set's iteration order; an empty set
        // yields an empty array.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Integer tag : tags) {
            byte[] tagBs = ISOUtils.intToBytes(tag, true);

            try {
                out.write(tagBs);
            } catch (IOException e) {
                // Needed only because write(byte[]) is declared to throw IOException; any such
                // failure surfaces as DeviceRTException code -100.
                throw new DeviceRTException(-100, "init trans context required tag failed!");
            }

        }
        return out.toByteArray();
    }

    /**
     * 将TLV数据解包到指定类型的对象中
     */
    public AbstractTlvPackage unpackTlv(byte[] tlvPackage, Class<? extends AbstractTlvPackage> clazz) {
        // The tag-to-field map is rebuilt on every call; nothing is cached between unpacks.
        Map<Integer, Field> tag2FieldMap = getTagFieldMap(clazz);
        AbstractTlvPackage ret = null;
        try {
            // The no-argument constructor is used even if it is not public; a class without one
            // fails with DeviceRTException code -105.
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            ret = (AbstractTlvPackage) constructor.newInstance();
        } catch (Exception e) {
            throw new DeviceRTException(-105, "failed to create new instance of:" + clazz.getName(), e);
        }
        TLVPackage pack = ISOUtils.newTlvPackage();
        pack.unpack(tlvPackage);
        Enumeration<?> enumeration = pack.elements();
        while (enumeration.hasMoreElements()) {
            TLVMsg tlv = (TLVMsg) enumeration.nextElement();
            int tag = tlv.getTag();
            Field field = tag2FieldMap.get(tag);
            // Unknown tags are skipped rather than treated as errors.
            if (field == null) {
                continue;
            }
            try {
                // Each matched field is set to the tag's value as a String; if the field cannot
                // take it (wrong type or not accessible), the failure is only logged and the field
                // keeps its default.
                field.set(ret, pack.getString(tag));
            } catch (Exception e) {
                logger.warn("unpack field failed!" + field.getName() + " at " + clazz.getName());
            }
        }
        return ret;
    }

    /**
     * Keys come from each declared field's DeclareField tag; when two fields share a tag, the
     * later one in getDeclaredFields order wins.
     */
    public Map<Integer, Field> getTagFieldMap(Class<?> clazz) {
        Map<Integer, Field> tag2FieldMap = new HashMap<Integer, Field>();
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            tag2FieldMap.put(field.getAnnotation(DeclareField.class).tag(), field);
        }
        return tag2FieldMap;
    }

    /**
     * 遍历remoteMsg,获取每个字段的tag
     * 以及值
     * 然后放入到TLVPackage中
     * @param remoteMsg 值对象
     * @return 打包后的TLV字节数据
     */
    public byte[] packRemoteMsg(RemoteMsg remoteMsg) {
        TLVPackage tlv = ISOUtils.newTlvPackage();
        try {
            // Only fields declared directly on RemoteMsg are scanned, not inherited ones, and
            // fields without RMsgDeclareField are skipped.
            for (Field fld : RemoteMsg.class.getDeclaredFields()) {
                RMsgDeclareField dec = fld.getAnnotation(RMsgDeclareField.class);
                if (dec == null) {
                    continue;
                }
                int tag = dec.tag();
                // Values are read by field name through BeanUtils, and null values are left out of
                // the package.
                Object data = BeanUtils.forceGetProperty(remoteMsg, fld.getName());
                if (data == null) {
                    continue;
                }
                String value = null;
                if (data instanceof String) {
                    String strVal = (String) data;
                    // Blank or whitespace-only strings are left out rather than sent as empty
                    // tags.
                    if (strVal.trim().equals("")) {
                        continue;
                    }
                    // The length check comes before padding, so a value longer than maxLength
                    // aborts the whole pack.
                    if (strVal.length() > dec.maxLength()) {
                        throw new DeviceRTException(-105, "tag:" + tag + ", scope len is bigger!expected:[" + dec.maxLength() + "],but is:" + strVal.length());
                    }

                    // A negative fixLength turns padding off; otherwise shorter values are
                    // left-padded with '0', e.g. "42" with fixLength 6 becomes "000042". Values at
                    // or above fixLength go through as they are.
                    if (dec.fixLength() >= 0 && strVal.length() < dec.fixLength()) {
                        value = ISOUtils.padleft(strVal, dec.fixLength(), '0');
                        tlv.append(dec.tag(), value);
                        continue;
                    }

                    value = strVal;
                    tlv.append(dec.tag(), value);
                } else {
                    // Any field value that is not a String aborts packing.
                    throw new UnsupportedOperationException("unknow data type!");
                }
            }
            return tlv.pack();
        } catch (Exception e) {
            // Every failure in the loop, including the length DeviceRTException and the
            // unsupported-type error, surfaces wrapped in this RuntimeException.
            throw new RuntimeException("failed to packup !", e);
        }
    }
}
