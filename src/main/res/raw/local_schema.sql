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
