-- 账套库:每个服务器GUID一个
create table t_sys_loginuser (
	loginid text primary key,
	logincode text,
	loginname text,
	password text,
	ismanager integer not null default 0
);
create table t_sys_config (
	name text primary key,
	value text not null default ''
);
create table t_sys_serverconfig (
	name text primary key,
	value text
);
create table t_sys_shortcutmenu (
	loginid text not null,
	menuid text not null,
	menuname text,
	param integer not null default -1
);
create table t_base_menu (
	menuid text primary key,
	menuname text
);
create table t_base_menulimit (
	loginid text not null,
	menuid text not null
);
create table t_base_btypelimit (
	loginid text not null,
	typeid text not null
);
create table t_base_ptype (
	typeid text primary key,
	parid text,
	sonnum integer not null default 0,
	usercode text,
	fullname text,
	standard text,
	type text,
	barcode text,
	unit1 text,
	unit2 text,
	unit3 text,
	unitrate1 real not null default 1,
	unitrate2 real not null default 1,
	preprice1 real not null default 0,
	preprice2 real not null default 0,
	preprice3 real not null default 0,
	recprice real not null default 0,
	updatetag integer not null default 0
);
create table t_base_ptypeunit (
	ptypeid text not null,
	nunit integer not null,
	unit text,
	unitrate real not null default 1,
	barcode text
);
create table t_base_btype (
	typeid text primary key,
	parid text,
	sonnum integer not null default 0,
	usercode text,
	fullname text,
	bctype integer not null default 0,
	telandaddress text,
	person text,
	ipreprice integer not null default 1,
	artotal real not null default 0,
	aptotal real not null default 0,
	baidux text,
	baiduy text,
	updatetag integer not null default 0
);
create table t_base_employee (
	typeid text primary key,
	parid text,
	sonnum integer not null default 0,
	usercode text,
	fullname text,
	dtypeid text,
	updatetag integer not null default 0
);
create table t_base_stock (
	typeid text primary key,
	parid text,
	sonnum integer not null default 0,
	usercode text,
	fullname text,
	updatetag integer not null default 0
);
create table t_base_department (
	typeid text primary key,
	parid text,
	sonnum integer not null default 0,
	usercode text,
	fullname text,
	updatetag integer not null default 0
);
create table t_base_atypecw (
	typeid text primary key,
	parid text,
	sonnum integer not null default 0,
	usercode text,
	fullname text,
	iscash integer not null default 1,
	updatetag integer not null default 0
);
create table t_store_signin (
	_id integer primary key autoincrement,
	loginid text,
	loginname text,
	details text,
	address text,
	date text,
	mobileno text,
	baidux text,
	baiduy text,
	ctypeid text,
	vchcode integer,
	vchtype integer,
	signfrom text
);
create table t_store_displaypromotional (
	_id integer primary key autoincrement,
	loginid text,
	btypeid text,
	cname text,
	details text,
	picpath text,
	picname text,
	date text,
	mobileno text,
	baidux text,
	baiduy text,
	address text
);
create table t_store_competingproducts (
	_id integer primary key autoincrement,
	loginid text,
	btypeid text,
	details text,
	picpath text,
	picname text,
	date text,
	mobileno text,
	baidux text,
	baiduy text,
	address text
);
create table t_store_photomanagement (
	phototype text,
	phototyperec integer
);

-- bills (dlyndx, bakdly)
-- dlyndx: one row per bill written on the phone. vchtype: 151 sale order, 11 sale, 45 sale return,
-- 4 collection, 21 allot, 34 purchase, 6 purchase return, 150 purchase order. date yyyy-MM-dd;
-- loginid the operator; ktypeid the bill's warehouse (allot: out), ktypeid2 the allot's in
-- warehouse; total the sum of the rows' amounts; account/accounttotal the cash or bank account
-- and the amount received or paid through it; wipezerototal the amount waived; isar 1 when a
-- collection is an advance. submitcount counts the submits (0 = draft); servervchcode and number
-- are the server's after a submit.
create table dlyndx (
	vchcode integer primary key autoincrement,
	vchtype integer not null,
	number text not null default '',
	date text,
	btypeid text not null default '',
	ktypeid text not null default '',
	ktypeid2 text not null default '',
	etypeid text not null default '',
	dtypeid text not null default '',
	loginid text,
	summary text not null default '',
	comment text not null default '',
	total real not null default 0,
	account text not null default '',
	accounttotal real not null default 0,
	wipezerototal real not null default 0,
	isar integer not null default 0,
	userdefined01 text not null default '',
	userdefined02 text not null default '',
	userdefined03 text not null default '',
	accessorypath text not null default '',
	submitcount integer not null default 0,
	servervchcode integer not null default 0,
	createtime text
);
-- bakdly: the rows of a bill. A product row has ptypeid, qty in unit (1-3, unitrate base units
-- each), price and discountprice (= price * discount) per that unit, total = qty * price,
-- discounttotal = qty * discountprice (its amount; tax_total the same with tax, taxtotal the tax).
-- A collection row has atypeid and its amount in total. ordervchcode/orderdlyorder: the sale
-- order row a sale row delivers.
create table bakdly (
	_id integer primary key autoincrement,
	vchcode integer not null,
	ptypeid text not null default '',
	atypeid text not null default '',
	qty real not null default 0,
	unit integer not null default 0,
	unitrate real not null default 1,
	price real not null default 0,
	discount real not null default 1,
	discountprice real not null default 0,
	total real not null default 0,
	discounttotal real not null default 0,
	tax real not null default 0,
	taxprice real not null default 0,
	taxtotal real not null default 0,
	tax_total real not null default 0,
	comment text not null default '',
	ordervchcode integer not null default 0,
	orderdlyorder integer not null default 0
);

-- settings (t_sys_config seed rows)
-- 个性化设置(UsersConfig)读取的每一项;ipapersize、idefaultunit为选项的序号,单据默认值为typeid
insert into t_sys_config (name, value) values
	('savecompanymsg', 'false'),
	('blinkbluetooth', 'false'),
	('bpricechange', 'false'),
	('btimelyprice', 'false'),
	('getpicture', 'false'),
	('bautoaddup', 'false'),
	('bautodeletesumbitbill', 'false'),
	('scanqrcodeforsalebill', 'false'),
	('usediffupdate', 'false'),
	('bautogetinfo', 'false'),
	('ipapersize', '0'),
	('idefaultunit', '0'),
	('etype', ''),
	('ctype', ''),
	('inktype', ''),
	('outktype', ''),
	('receiveaccount', ''),
	('btype', ''),
	('enableprintremote', 'false'),
	('printimmediately', 'false'),
	('printfield_date', 'true'),
	('printfield_bfullname', 'true'),
	('printfield_kfullname', 'true'),
	('printfield_kfullname2', 'true'),
	('printfield_dfullname', 'true'),
	('printfield_efullname', 'true'),
	('printfield_summary', 'true');
-- 单据设置(BillConfig):各类单据的表头字段是否显示,没有记录的显示
create table t_sys_billconfig (
	vchtype integer not null,
	fieldname text not null,
	isshow integer not null default 1,
	primary key (vchtype, fieldname)
);
-- 操作员可用的仓库(启用仓库权限控制时)
create table t_base_ktypelimit (
	loginid text not null,
	typeid text not null
);

-- other areas
